// Stands in for the Realm library (an in-memory replacement): the stored list of a link-list column.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A live view of row indices in the target table; every change needs a write transaction.
 */
public class LinkView {
    private final Table target;
    private final List<Long> rows;

    LinkView(Table target, List<Long> rows) {
        this.target = target;
        this.rows = rows;
    }

    public long size() {
        synchronized (target.store) {
            return rows.size();
        }
    }

    public long getTargetRowIndex(long position) {
        synchronized (target.store) {
            return rows.get((int) position);
        }
    }

    public void add(long rowIndex) {
        change(() -> rows.add(rowIndex));
    }

    public void insert(long position, long rowIndex) {
        change(() -> rows.add((int) position, rowIndex));
    }

    public void remove(long position) {
        change(() -> rows.remove((int) position));
    }

    public void clear() {
        change(rows::clear);
    }

    void change(Runnable change) {
        synchronized (target.store) {
            target.store.checkWrite();
            List<Long> before = new ArrayList<>(rows);
            target.store.record(() -> {
                rows.clear();
                rows.addAll(before);
            });
            change.run();
        }
    }
}
