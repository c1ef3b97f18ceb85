package com.syvavia.Models;

import io.realm.Realm;

/**
 * The signed-in account. getAccount gives null while no account is stored.
 */
public class Account {
    public AccountDB db;

    private Account(AccountDB db) {
        this.db = db;
    }

    public static Account getAccount(Realm realm) {
        AccountDB accountDB = realm.where(AccountDB.class).findFirst();
        return accountDB == null ? null : new Account(accountDB);
    }
}
