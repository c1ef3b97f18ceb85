// Stands in for the Realm library (an in-memory replacement): a list of model objects, standalone or over a stored link list.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A managed list reads and writes the stored link list directly (writes need a transaction) and
 * only takes objects stored in the same Realm file.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {
    private final List<E> standalone;
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    public RealmList() {
        standalone = new ArrayList<>();
        clazz = null;
        view = null;
        realm = null;
    }

    public RealmList(Class<E> clazz, LinkView view, Realm realm) {
        standalone = null;
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        if (standalone != null) return standalone.get(location);
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        return standalone != null ? standalone.size() : (int) view.size();
    }

    @Override
    public void add(int location, E object) {
        if (standalone != null) {
            standalone.add(location, object);
        } else {
            if (object == null || object.row == null || !object.realm.getPath().equals(realm.getPath())) {
                throw new IllegalArgumentException("Only objects stored in this Realm can be added to its lists.");
            }
            view.insert(location, object.row.getIndex());
        }
        modCount++;
    }

    @Override
    public E remove(int location) {
        E old = get(location);
        if (standalone != null) {
            standalone.remove(location);
        } else {
            view.remove(location);
        }
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        if (standalone != null) {
            standalone.clear();
        } else {
            view.clear();
        }
        modCount++;
    }

    public RealmQuery<E> where() {
        if (standalone != null) {
            throw new UnsupportedOperationException("Only a list stored in a Realm can be queried.");
        }
        return new RealmQuery<>(realm, clazz, view);
    }
}
