// Stand-in for Realm's RealmObject (Realm can't run on the JVM): the base class of stored records.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
