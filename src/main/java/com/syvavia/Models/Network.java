/*
 * Wraps a stored network record with its realm; createOrUpdate looks the record up by the JSON
 * "_id" and builds one from the JSON only when none exists, leaving an existing record unchanged.
 */
package com.syvavia.Models;

import io.realm.Realm;

import org.json.JSONObject;

public class Network {

    public NetworkDB db;
    private Realm realm;

    public Network(Realm realm, NetworkDB db) {
        this.db = db;
        this.realm = realm;
    }

    public static Network createOrUpdate(Realm realm, JSONObject data) {
        NetworkDB networkDB = realm.where(NetworkDB.class).equalTo("_id", data.optString("_id")).findFirst();
        if (networkDB == null) {
            networkDB = realm.createObjectFromJson(NetworkDB.class, data);
        }
        return new Network(realm, networkDB);
    }
}
