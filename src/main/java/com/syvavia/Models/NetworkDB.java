/*
 * Stores one network as a Realm object with three string fields (an id, a name and a cover photo),
 * each read and written only through its plain getter and setter, with no checks on any value.
 */
package com.syvavia.Models;

import io.realm.RealmObject;

/**
 * The account's network; io.realm.NetworkDBRealmProxy backs it with a row.
 */
public class NetworkDB extends RealmObject {
    private String _id;
    private String name;
    private String cover_photo;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover_photo() {
        return cover_photo;
    }

    public void setCover_photo(String cover_photo) {
        this.cover_photo = cover_photo;
    }
}
