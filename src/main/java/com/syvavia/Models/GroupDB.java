/*
 * Stores one group for local use: its id, name, picture, type, counts, last activity, archive flag
 * and member list. The accessors only read and write fields. Nothing here ties userCount to the
 * size of users, so the count and the list are set separately and need not match.
 */
package com.syvavia.Models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A stored group; io.realm.GroupDBRealmProxy backs it with a row. users is kept locally, groupType is computed from type.
 */
public class GroupDB extends RealmObject {
    private String _id;
    private String name;
    private String picture;
    private String type;
    /**
     * groupType is an int kept next to the string type. Each has its own setter, so code that
     * writes type must also write groupType.
     */
    private int groupType;
    private int mediaCount;
    private int userCount;
    private long lastActivity;
    private boolean archived;
    /**
     * users links to stored UserDB records, so a user record can be shared between groups and
     * other lists.
     */
    private RealmList<UserDB> users;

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public RealmList<UserDB> getUsers() {
        return users;
    }

    public void setUsers(RealmList<UserDB> users) {
        this.users = users;
    }
}
