// Stands in for the Realm library (an in-memory replacement): the base of the stored model classes.
package io.realm;

import io.realm.internal.Row;

/**
 * A standalone object has no row and no realm; the proxies that createObject returns have both.
 */
public abstract class RealmObject {
    protected Row row;
    protected Realm realm;

    public boolean isValid() {
        return row != null && row.isAttached();
    }

    // Needs a write transaction. Links and list entries pointing at the row are cleared.
    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be removed.");
        }
        realm.checkIfValid();
        row.getTable().removeRow(row.getIndex());
    }
}
