// Stand-in for Realm (Realm can't run on the JVM): a store held in memory for the app's process,
// one record per @PrimaryKey value, started empty by init.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Map<Object, RealmObject> store;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        store = new LinkedHashMap<>();
    }

    public static synchronized Realm getDefaultInstance() {
        if (store == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> records = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmObject record : store.values()) {
                if (clazz.isInstance(record)) {
                    records.add(clazz.cast(record));
                }
            }
        }
        return new RealmQuery<>(records);
    }

    /**
     * Runs the body without a transaction in this stub, so nothing is rolled back if it throws;
     * Realm cancels the transaction then.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * Returns the given object and replaces any record with the same key; Realm returns a managed
     * copy and throws on a duplicate primary key.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (Realm.class) {
            store.put(key(object), object);
        }
        return object;
    }

    static synchronized void delete(RealmObject object) {
        store.values().remove(object);
    }

    /** The record's class and its primary key value together name the record. */
    private static List<Object> key(RealmObject object) {
        List<Object> key = new ArrayList<>();
        key.add(object.getClass());
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key.add(valueOf(object, field.getName()));
                    return key;
                }
            }
        }
        key.add(object);
        return key;
    }

    static Object valueOf(Object record, String fieldName) {
        for (Class<?> c = record.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(record);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
    }
}
