// Stand-in for Realm's RealmQuery (Realm can't run on the JVM): filters the records of one class
// in the in-memory store, handing out the stored objects themselves.
package io.realm;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final List<E> records;

    RealmQuery(List<E> records) {
        this.records = records;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (Iterator<E> it = records.iterator(); it.hasNext(); ) {
            if (!Objects.equals(Realm.valueOf(it.next(), fieldName), value)) {
                it.remove();
            }
        }
        return this;
    }

    public E findFirst() {
        return records.isEmpty() ? null : records.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        results.addAll(records);
        return results;
    }
}
