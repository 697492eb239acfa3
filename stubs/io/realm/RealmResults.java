// Stand-in for Realm's RealmResults (Realm can't run on the JVM): the stored records a query found.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}
