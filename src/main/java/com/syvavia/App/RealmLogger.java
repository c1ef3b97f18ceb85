/*
 * Static Realm helpers: each getRealmInstance is paired with closeRealm by its callers, both
 * logged with the thread name, and listener removal tolerates missing arguments.
 */
package com.syvavia.App;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmChangeListener;

/**
 * Opens and closes the app's Realm for the calling thread, logging each open and close.
 */
public class RealmLogger {
    private static final String TAG = "RealmLogger";

    public static Realm getRealmInstance() {
        Realm realm = Realm.getInstance(Eko.applicationContext);
        Log.v(TAG, "open on " + java.lang.Thread.currentThread().getName());
        return realm;
    }

    public static void closeRealm(Realm realm) {
        // A null Realm is ignored, so cleanup can run even if nothing was opened.
        if (realm == null) return;
        realm.close();
        Log.v(TAG, "close on " + java.lang.Thread.currentThread().getName());
    }

    public static void removeRealmChangeListener(Realm realm, RealmChangeListener listener) {
        // Either being null, as when cleanUp runs before setup, does nothing.
        if (realm != null && listener != null) {
            realm.removeChangeListener(listener);
        }
    }
}
