// Stands in for the Realm library (an in-memory replacement): told after each commit to the store.
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
