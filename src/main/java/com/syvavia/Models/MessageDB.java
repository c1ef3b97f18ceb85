/*
 * Stores one message as a Realm record: the ids of its topic, author and group, its type and data,
 * its timing fields, a deleted flag, a ratio and a sync state. Each accessor only reads or writes
 * one field.
 */
package com.syvavia.Models;

import io.realm.RealmObject;

/**
 * A stored message; io.realm.MessageDBRealmProxy backs it with a row.
 */
public class MessageDB extends RealmObject {
    private String _id;
    /**
     * tid, uid and gid are plain id strings, not links to other records, so finding the topic,
     * user or group takes a separate lookup.
     */
    private String tid;
    private String uid;
    private String gid;
    private String type;
    /**
     * data holds the text of a plain message. For a picture message it holds the address given to
     * the image loader, as the group list and the media pages use it.
     */
    private String data;
    private long threadSegment;
    private long created;
    private long lastEdited;
    /**
     * Deletion is a flag, so a deleted message can still be stored as a row.
     */
    private boolean deleted;
    private double ratio;
    /**
     * syncState is a plain int, and nothing in this class limits its values.
     */
    private int syncState;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getThreadSegment() {
        return threadSegment;
    }

    public void setThreadSegment(long threadSegment) {
        this.threadSegment = threadSegment;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastEdited() {
        return lastEdited;
    }

    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }
}
