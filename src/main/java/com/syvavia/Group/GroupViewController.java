/*
 * Static helpers that send group RPCs over the app's shared stream and, for group creation, store
 * the result locally. createGroup sends the name, an optional cover photo, member ids and an
 * archive flag, then on a JSON reply saves the group in Realm and attaches the members. The other
 * calls pass their callback straight to the stream. Notification levels are converted to and from
 * the strings those calls use.
 */
package com.syvavia.Group;

import android.text.TextUtils;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupViewController {

    public enum NotificationLevel {
        ALL, LOW, NONE
    }

    /**
     * Reports how creation ended: success with the new group id, or failure with an error text and
     * a null id.
     */
    public abstract static class CallbackWithErrorAndGroupId {
        public abstract void run(boolean success, String error, String groupId) ;
    }

    public static final String TAG = "THREAD_CONTROLLER";

    public static String NotificationLevelToString(NotificationLevel level) {
        // ALL maps to all, LOW to low, and anything else, a null level included, to none.
        return level == NotificationLevel.ALL ? "all" : (level == NotificationLevel.LOW ? "low" : "none");
    }

    /**
     * Matching is exact and case-sensitive, so any other text, such as ALL, becomes NONE; a null
     * string throws NullPointerException.
     */
    public static NotificationLevel StringToNotificationLevel(String level) {
        return level.equals("all") ? NotificationLevel.ALL :
                (level.equals("low") ? NotificationLevel.LOW : NotificationLevel.NONE);
    }

    public static void createGroup(final Realm realm, final String groupName,
                                   final List<UserDB> users,
                                   String coverPhoto,
                                   boolean shouldArchive,
                                   final CallbackWithErrorAndGroupId callback) {

        // With no stored account nothing is sent and the callback is never called.
        final Account account = Account.getAccount(realm);

        if (account != null) {
            final JSONArray userIdArray = new JSONArray();

            // The creator's id comes first, then each given user's id, so two users yield three
            // ids.
            userIdArray.put(account.db.getUser().get_id());
            for (UserDB user : users)
                userIdArray.put(user.get_id());

            JSONObject groupToSend = new JSONObject(new HashMap() {{
                put("name", groupName);
                // The cover photo key is added only for a non-empty value.
                if (!TextUtils.isEmpty(coverPhoto)) put("coverPhoto", coverPhoto);
            }});

            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(
                    "group.create", new Object[] {groupToSend, userIdArray, shouldArchive}, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String error) {
                    if (callback != null) callback.run(false, error, null);
                }

                @Override
                public void result(Object result) {
                    // Only a JSONObject reply is handled; any other reply leaves the callback
                    // uncalled. The group is saved in one transaction, and if createOrUpdate
                    // returns a group, the members and the creator are added in a second one, with
                    // the count set to the given users plus one, e.g. 2 users give 3. A null group
                    // also skips the callback.
                    if (result instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) result;
                        Realm realm = RealmLogger.getRealmInstance();
                        realm.beginTransaction();
                        Group group = Group.createOrUpdate(realm, jsonObject);
                        realm.commitTransaction();

                        if (group != null) {
                            realm.beginTransaction();
                            RealmList<UserDB> userList = group.db.getUsers();
                            userList.addAll(users);
                            userList.add(Account.getAccount(realm).db.getUser());
                            group.db.setUserCount(users.size() + 1);
                            realm.commitTransaction();

                            if (callback != null)
                                callback.run(true, null, group.db.get_id());
                        }

                        RealmLogger.closeRealm(realm);
                    }
                }
            });
        }
    }

    /**
     * Sends group.update with the id and the field map as given; the callers pick the fields, such
     * as name or picture.
     */
    public static void editGroup(String groupId, HashMap<String, String> params, JSONStream.StandardRpcCallback callback) {
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(
                "group.update", new Object[] {groupId, params}, callback);
    }

    public static void getNotificationSettings(String groupId, JSONStream.StandardRpcCallback callback) {
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(
                "group.getNotificationSetting", new Object[] {groupId},
                callback);
    }

    public static void setNotificationSettings(String groupId, NotificationLevel level, JSONStream.StandardRpcCallback callback) {
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(
                "group.setNotificationSetting", new Object[] {groupId, NotificationLevelToString(level)},
                callback);
    }

}
