// Stands in for the Realm library (an in-memory replacement): the rows a query found, as a list.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Read again on the first access after a commit to the store, so it shows later commits; inside
 * one transaction no commit happens, so the list stays as it was.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmQuery<E> query;
    private final String sortField;
    private final boolean ascending;
    private List<Long> rows;
    private long version;

    RealmResults(Realm realm, Class<E> clazz, RealmQuery<E> query, String sortField, boolean ascending) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
        this.sortField = sortField;
        this.ascending = ascending;
        rows();
    }

    private List<Long> rows() {
        long now = realm.version();
        if (rows == null || version != now) {
            version = now;
            rows = query.rows(sortField, ascending);
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    public E first() {
        return get(0);
    }

    public E last() {
        return get(size() - 1);
    }
}
