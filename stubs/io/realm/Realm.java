// Stands in for the Realm library (an in-memory replacement): an instance over the shared store of a path.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Store;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One instance per thread and path, counted: getInstance on the same thread returns it again and
 * only the last close releases it. Objects stay readable after close, since the store outlives
 * its instances. Change listeners run on the thread that added them, after any commit to the store.
 * An instance on a thread with a Looper sees other threads' commits only when its handler runs, just
 * before its listeners, so results never change between two runs of that thread's messages.
 */
public class Realm {
    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final Store store;
    private final Map<String, Realm> openOnThread;
    private final Handler handler;
    private final List<RealmChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable onCommit = new Runnable() {
        @Override
        public void run() {
            if (handler != null) handler.post(notifyListeners);
        }
    };
    private final Runnable notifyListeners = new Runnable() {
        @Override
        public void run() {
            seenVersion = store.version();
            for (RealmChangeListener listener : listeners) {
                // A listener removed by an earlier one in this round is skipped.
                if (listeners.contains(listener)) listener.onChange();
            }
        }
    };
    private int references;
    private long seenVersion;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store, Map<String, Realm> openOnThread) {
        this.store = store;
        this.openOnThread = openOnThread;
        Looper looper = Looper.myLooper();
        this.handler = looper != null ? new Handler(looper) : null;
        this.seenVersion = store.version();
    }

    // The default Realm file of the app, in its files directory.
    public static Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(path);
        if (realm == null) {
            realm = new Realm(Store.forPath(path), open);
            open.put(path, realm);
            realm.store.commitObservers.add(realm.onCommit);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        if (references > 0 && --references == 0) {
            openOnThread.remove(store.path, this);
            store.commitObservers.remove(onCommit);
            listeners.clear();
        }
    }

    public void addChangeListener(RealmChangeListener listener) {
        if (handler == null) {
            throw new IllegalStateException("Change listeners need a thread with a Looper.");
        }
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        listeners.remove(listener);
    }

    public void beginTransaction() {
        store.beginWrite();
        seenVersion = store.version();
    }

    public void commitTransaction() {
        store.commitWrite();
        seenVersion = store.version();
    }

    // A transaction that throws is rolled back and the exception passed on.
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.cancelWrite();
            throw e;
        }
        commitTransaction();
    }

    // Nothing to check: the store lives as long as the process, and closing does not invalidate objects.
    public void checkIfValid() {
    }

    public String getPath() {
        return store.path;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, table(clazz).addRow());
    }

    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        return fromJson(clazz, json, false);
    }

    // Goes through the same proxy method with update set, which builds a new row as well.
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return fromJson(clazz, json, true);
    }

    public <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        Table table = table(clazz);
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.row = table.getRow(rowIndex);
            object.realm = this;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    long version() {
        return handler == null || references == 0 ? store.version() : seenVersion;
    }

    Store store() {
        return store;
    }

    // The class's table; its proxy's initTable and validateTable run on the class's first use in this store.
    Table table(Class<?> clazz) {
        Class<?> proxy = proxyClass(clazz);
        ImplicitTransaction transaction = new ImplicitTransaction(store);
        try {
            synchronized (store) {
                if (!store.initialised.contains(clazz)) {
                    proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                    proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
                    store.initialised.add(clazz);
                }
            }
            return transaction.getTable((String) proxy.getMethod("getTableName").invoke(null));
        } catch (InvocationTargetException e) {
            throw unchecked(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private <E extends RealmObject> E fromJson(Class<E> clazz, JSONObject json, boolean update) {
        try {
            return clazz.cast(proxyClass(clazz).getMethod("createOrUpdateUsingJsonObject", Realm.class, JSONObject.class, boolean.class)
                    .invoke(null, this, json, update));
        } catch (InvocationTargetException e) {
            throw unchecked(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException unchecked(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) return (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        return new IllegalArgumentException(cause.getMessage(), cause);
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy", true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " has no RealmProxy", e);
        }
    }
}
