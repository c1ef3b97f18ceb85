/*
 * Stores one commendation as a Realm record: who gave it, who received it, its type, sticker and
 * message text, when it was made and whether it is unread. The class only holds fields, and each
 * accessor reads or writes exactly one of them.
 */
package com.syvavia.Models;

import io.realm.RealmObject;

/**
 * A stored commendation; io.realm.CommendationDBRealmProxy backs it with a row.
 */
public class CommendationDB extends RealmObject {
    private String _id;
    /**
     * Both users are held as id strings rather than links to UserDB records, so showing a name
     * takes a separate lookup.
     */
    private String toUserId;
    private String fromUserId;
    private String type;
    private String sticker;
    private String message;
    private long created;
    /**
     * No initial value is set, so a new record starts with unread false, the default for a Java
     * boolean.
     */
    private boolean unread;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
