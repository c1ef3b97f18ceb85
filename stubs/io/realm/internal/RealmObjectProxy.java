// Stands in for the Realm library (an in-memory replacement): marks the row-backed model classes.
package io.realm.internal;

public interface RealmObjectProxy {
}
