/*
 * Stores one thread as a Realm object. It holds identity and naming strings, three counters, a
 * last-activity time and a sync state, each behind a plain getter and setter. Nothing here checks
 * a value or keeps one field in step with another, so any string, null or int, negative counts
 * included, is stored exactly as given.
 */
package com.syvavia.Models;

import io.realm.RealmObject;

/**
 * A stored thread (topic); io.realm.ThreadDBRealmProxy backs it with a row.
 */
public class ThreadDB extends RealmObject {
    private String _id;
    private String uid;
    private String gid;
    private String name;
    /**
     * Free text; no set of allowed values is checked here.
     */
    private String type;
    /**
     * Accepts any int; nothing here ties it to openCount or readByCount or stops it going below
     * zero.
     */
    private int unreadCount;
    private int openCount;
    private int readByCount;
    /**
     * Stored as a bare long; this class fixes no unit, so writers and readers must agree on one.
     */
    private long lastActivity;
    /**
     * An int code with no named values defined in this class; any int is accepted.
     */
    private int syncState;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public int getReadByCount() {
        return readByCount;
    }

    public void setReadByCount(int readByCount) {
        this.readByCount = readByCount;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }
}
