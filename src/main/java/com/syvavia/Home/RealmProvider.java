package com.syvavia.Home;

import io.realm.Realm;

/**
 * Implemented by an activity that shares one Realm with its fragments.
 */
public interface RealmProvider {
    Realm getRealm();
}
