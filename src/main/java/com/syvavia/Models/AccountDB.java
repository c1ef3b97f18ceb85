/*
 * Holds the account's own user, its network and two lists of users as Realm fields. The getters
 * and setters only read and write those fields, and both lists link to stored UserDB records.
 */
package com.syvavia.Models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The signed-in account: its user, network and contacts; io.realm.AccountDBRealmProxy backs it with a row.
 */
public class AccountDB extends RealmObject {
    private UserDB user;
    private NetworkDB network;
    /**
     * contacts and networkContacts are kept as separate lists, and nothing here stops one user
     * from appearing in both.
     */
    private RealmList<UserDB> contacts;
    private RealmList<UserDB> networkContacts;

    public UserDB getUser() {
        return user;
    }

    public void setUser(UserDB user) {
        this.user = user;
    }

    public NetworkDB getNetwork() {
        return network;
    }

    public void setNetwork(NetworkDB network) {
        this.network = network;
    }

    public RealmList<UserDB> getContacts() {
        return contacts;
    }

    public void setContacts(RealmList<UserDB> contacts) {
        this.contacts = contacts;
    }

    public RealmList<UserDB> getNetworkContacts() {
        return networkContacts;
    }

    public void setNetworkContacts(RealmList<UserDB> networkContacts) {
        this.networkContacts = networkContacts;
    }
}
