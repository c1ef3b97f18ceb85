// Stands in for the Realm library (an in-memory replacement): the one store of a path, shared by every instance and thread.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Table data is guarded by this object's monitor; one write transaction at a time holds the write
 * lock. The version counts commits, so results can tell when to read the tables again.
 */
public class Store {
    private static final Map<String, Store> STORES = new HashMap<>();

    public final String path;
    final Map<String, Table> tables = new LinkedHashMap<>();
    // Model classes whose tables have been made and checked in this store.
    public final Set<Class<?>> initialised = new HashSet<>();
    // Run after every commit, on the committing thread.
    public final List<Runnable> commitObservers = new CopyOnWriteArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private List<Runnable> undo;
    private volatile long version;

    private Store(String path) {
        this.path = path;
    }

    public static synchronized Store forPath(String path) {
        Store store = STORES.get(path);
        if (store == null) {
            store = new Store(path);
            STORES.put(path, store);
        }
        return store;
    }

    public long version() {
        return version;
    }

    // Blocks while another thread writes.
    public void beginWrite() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed.");
        }
        writeLock.lock();
        synchronized (this) {
            undo = new ArrayList<>();
        }
    }

    public void commitWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("No transaction in progress.");
        }
        synchronized (this) {
            undo = null;
            version++;
        }
        writeLock.unlock();
        for (Runnable observer : commitObservers) {
            observer.run();
        }
    }

    // Undoes every change of the open transaction, newest first.
    public void cancelWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("No transaction in progress.");
        }
        synchronized (this) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
            undo = null;
        }
        writeLock.unlock();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // Called under the monitor, after checkWrite.
    void record(Runnable undoStep) {
        undo.add(undoStep);
    }
}
