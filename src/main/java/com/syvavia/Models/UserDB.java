/*
 * Stores one user as a Realm object. It holds profile strings, a last-activity time, two flags and
 * a level, each with a plain getter and setter and no validation, so nulls and any int or long
 * pass straight through. The two boolean fields use is-style accessors, which differ from the
 * field names.
 */
package com.syvavia.Models;

import io.realm.RealmObject;

/**
 * A stored user; io.realm.UserDBRealmProxy backs it with a row.
 */
public class UserDB extends RealmObject {
    private String _id;
    private String email;
    private String firstname;
    private String lastname;
    /**
     * Free text; nothing here relates it to status or level.
     */
    private String position;
    private String status;
    private String avatar;
    private String coverPhoto;
    private String goal;
    private String about;
    /**
     * Kept as a plain string; this class neither checks nor resolves it.
     */
    private String mood_sticker;
    /**
     * A bare long with no unit fixed by this class; callers must agree on one.
     */
    private long lastActivity;
    /**
     * The accessors drop the is prefix (isVerified(), setVerified()), so JavaBeans-style lookups
     * see a property named verified while the stored field keeps the name isVerified;
     * isNetworkAdmin below follows the same pattern.
     */
    private boolean isVerified;
    private boolean isNetworkAdmin;
    /**
     * Any int is accepted; no range is enforced here.
     */
    private int level;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getMood_sticker() {
        return mood_sticker;
    }

    public void setMood_sticker(String mood_sticker) {
        this.mood_sticker = mood_sticker;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public boolean isNetworkAdmin() {
        return isNetworkAdmin;
    }

    public void setNetworkAdmin(boolean isNetworkAdmin) {
        this.isNetworkAdmin = isNetworkAdmin;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
