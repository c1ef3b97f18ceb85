/*
 * Wraps a stored GroupDB and upserts groups from server JSON, deriving the integer groupType from
 * the type string through GroupTypeForString. createOrUpdate also upserts the group's embedded
 * last and discussion threads. The query helpers read threads linked by gid to find the newest
 * thread, the discussion thread and the unread total.
 */
package com.syvavia.Models;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class Group {
    private static String TAG = "GROUP_MODEL";
    public GroupDB db;
    private Realm realm;

    public Group(Realm realm, GroupDB db) {
        this.db = db;
        this.realm = realm;
    }

    /**
     * Needs an open write transaction. A new group is created with createObjectFromJson and then
     * gets its groupType from its stored type. An existing group goes through update.
     */
    public static Group createOrUpdate(Realm realm, JSONObject gJSON) {
        GroupDB groupDB = realm.where(GroupDB.class).equalTo("_id", gJSON.optString("_id")).findFirst();

        if(groupDB == null) {
            groupDB = realm.createObjectFromJson(GroupDB.class, gJSON);
            groupDB.setGroupType(GroupTypeForString(groupDB.getType()));
        } else {
            update(groupDB, gJSON);
        }

        JSONObject lastThreadJSON = gJSON.optJSONObject("lastThread");
        if(lastThreadJSON != null) {
            Thread.createOrUpdate(realm, lastThreadJSON);
        }

        JSONObject discussionThreadJSON = gJSON.optJSONObject("discussionThread");
        if(discussionThreadJSON != null) {
            Thread.createOrUpdate(realm, discussionThreadJSON);
        }

        return new Group(realm, groupDB);
    }


    /**
     * Uses an exact, case-sensitive match, and null, empty or unknown strings give Private. For
     * example, "support" gives Support (2).
     */
    private static int GroupTypeForString(String str){
        int type = GroupType.Private;
        if(!TextUtils.isEmpty(str) && str.equals("public")){
            type = GroupType.Public;
        } else if(!TextUtils.isEmpty(str) && str.equals("support")){
            type = GroupType.Support;
        }else if(!TextUtils.isEmpty(str) && str.equals("announcement")){
            type = GroupType.Announcement;
        }
        return type;
    }
    /**
     * For fields absent from the JSON, name keeps its current value, picture and type become
     * empty, the counts and lastActivity become 0, and archived is left untouched. An empty type
     * maps to Private.
     */
    private static void update(GroupDB db, JSONObject gJSON){

        db.setName(gJSON.optString("name", db.getName()));
        db.setPicture(gJSON.optString("picture"));
        db.setMediaCount(gJSON.optInt("mediaCount"));
        db.setUserCount(gJSON.optInt("userCount"));
        db.setLastActivity(gJSON.optLong("lastActivity"));
        String typeStr = gJSON.optString("type");
        db.setType(typeStr);
        db.setGroupType(GroupTypeForString(typeStr));
        if(gJSON.has("archived")) db.setArchived(gJSON.optBoolean("archived"));
    }

    public static GroupDB findById(Realm realm, String gid){
        return realm.where(GroupDB.class).equalTo("_id", gid).findFirst();
    }

    public static ThreadDB getGeneralDiscussionThread(Realm realm, String gid){
        return realm.where(ThreadDB.class).equalTo("gid", gid).equalTo("type", "discussion").findFirst();
    }

    public Thread getLastThread(){
        // findAllSorted with false sorts by lastActivity descending, so the first entry is the
        // most recent thread. When the group has no threads the method returns null.
        RealmResults<ThreadDB> threads = realm.where(ThreadDB.class).equalTo("gid", db.get_id()).findAllSorted("lastActivity", false);
        if(!threads.isEmpty()) {
            ThreadDB threadDB = threads.first();
            return new Thread(realm, threadDB);
        }
        return null;
    }

    /**
     * For example, threads with unread counts 2, 0 and 5 sum to 7; the long sum is cast to int.
     */
    public int getUnreadCount(){
        // sum of the unread counts of this group's threads
        return (int) realm.where(ThreadDB.class)
                .equalTo("gid", db.get_id())
                .greaterThan("unreadCount", 0)
                .sumInt("unreadCount");
    }

}
