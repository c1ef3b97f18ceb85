/*
 * Wraps a stored UserDB with its realm and merges server user data into the local store from two
 * JSON forms. The org.json path overwrites every listed field, filling defaults for missing keys,
 * while the Jackson JsonNode path copies only the keys present. queryForUpdate fetches one user
 * with the RPC "user.get" and stores it in its own realm and transaction. Display names fall back
 * from full name to first name, last name, then email, and the Account record decides whether this
 * user is the signed-in user or one of its contacts. getCommendationStatus passes either the RPC
 * result or an error text through a single string callback.
 */
package com.syvavia.Models;

import android.text.TextUtils;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;
import io.realm.RealmList;

import org.codehaus.jackson.JsonNode;
import org.json.JSONObject;

public class User {
    private static String TAG = "USER_MODEL";

    public UserDB db;
    private Realm realm;

    public User(Realm realm, UserDB db) {
        this.db = db;
        this.realm = realm;
    }

    public static UserDB findById(Realm realm, String id) {
        return realm.where(UserDB.class).equalTo("_id", id).findFirst();
    }

    /**
     * A new record is built from the whole JSON; an existing one is overwritten through update.
     * Realm needs an open write transaction around this call.
     */
    public static User createOrUpdate(Realm realm, JSONObject data) {
        UserDB userDB = realm.where(UserDB.class).equalTo("_id", data.optString("_id")).findFirst();
        if (userDB == null) {
            userDB = realm.createObjectFromJson(UserDB.class, data);
        } else {
            update(userDB, data);
        }
        return new User(realm, userDB);
    }

    /**
     * Absent keys still overwrite: an empty string, 0 or false is stored, so a reply without
     * "isVerified" clears the flag.
     */
    private static void update(UserDB userDB, JSONObject data) {
        userDB.setAbout(data.optString("about"));
        userDB.setAvatar(data.optString("avatar"));
        userDB.setCoverPhoto(data.optString("coverPhoto"));
        userDB.setEmail(data.optString("email"));
        userDB.setFirstname(data.optString("firstname"));
        userDB.setLastname(data.optString("lastname"));
        userDB.setLastActivity(data.optLong("lastActivity"));
        userDB.setGoal(data.optString("goal"));
        userDB.setPosition(data.optString("position"));
        userDB.setStatus(data.optString("status"));
        userDB.setMood_sticker(data.optString("mood_sticker"));
        userDB.setNetworkAdmin(data.optBoolean("isNetworkAdmin"));
        userDB.setVerified(data.optBoolean("isVerified"));
        userDB.setLevel(data.optInt("level"));
    }

    /**
     * data must contain "_id", since its value is read before any null check; a missing record is
     * created empty and then filled by update, _id included.
     */
    public static User createOrUpdate(Realm realm, JsonNode data) {
        UserDB userDB = realm.where(UserDB.class).equalTo("_id", data.get("_id").getTextValue()).findFirst();
        if (userDB == null) {
            userDB = realm.createObject(UserDB.class);
        }

        update(userDB, data);
        return new User(realm, userDB);
    }

    /**
     * Unlike the JSONObject update, keys absent from data leave fields untouched and a null data
     * changes nothing; a key present with a JSON null value is still copied.
     */
    private static void update(UserDB userDB, JsonNode data) {
        if (data != null) {
            JsonNode test;

            test = data.get("_id");
            if (test != null)
                userDB.set_id(test.getTextValue());

            test = data.get("about");
            if (test != null)
                userDB.setAbout(test.getTextValue());

            test = data.get("avatar");
            if (test != null)
                userDB.setAvatar(test.getTextValue());

            test = data.get("coverPhoto");
            if (test != null)
                userDB.setCoverPhoto(test.getTextValue());

            test = data.get("email");
            if (test != null)
                userDB.setEmail(test.getTextValue());

            test = data.get("firstname");
            if (test != null)
                userDB.setFirstname(test.getTextValue());

            test = data.get("lastname");
            if (test != null)
                userDB.setLastname(test.getTextValue());

            test = data.get("lastActivity");
            if (test != null)
                userDB.setLastActivity(test.getLongValue());

            test = data.get("goal");
            if (test != null)
                userDB.setGoal(test.getTextValue());

            test = data.get("position");
            if (test != null)
                userDB.setPosition(test.getTextValue());

            test = data.get("status");
            if (test != null)
                userDB.setStatus(test.getTextValue());

            test = data.get("mood_sticker");
            if (test != null)
                userDB.setMood_sticker(test.getTextValue());

            test = data.get("isNetworkAdmin");
            if (test != null)
                userDB.setNetworkAdmin(test.getBooleanValue());

            test = data.get("isVerified");
            if (test != null)
                userDB.setVerified(test.getBooleanValue());

            test = data.get("level");
            if (test != null)
                userDB.setLevel(test.getIntValue());
        }
    }

    // Make a query to the server to get the most recent data for the specified user
    // and store it locally.
    public static void queryForUpdate(String userId, final CallbackWithError callback) {
        // The reply handler opens, commits and closes its own realm and transaction, so no realm
        // of the caller is involved.
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("user.get", userId, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                // A result that is not a JSONObject stores nothing, yet the callback below still
                // reports success.
                if (result instanceof JSONObject) {
                    Realm realm = RealmLogger.getRealmInstance();
                    realm.beginTransaction();

                    User.createOrUpdate(realm, (JSONObject)result);
                    realm.commitTransaction();
                    RealmLogger.closeRealm(realm);
                }
                if (callback != null) {
                    callback.run(true, null);
                }
            }

            @Override
            public void error(String errorMessage) {
                if (callback != null) {
                    callback.run(false, errorMessage);
                }
            }
        });
    }

    /**
     * Both names must be non-empty for "First Last"; with firstname "Ann" and an empty lastname,
     * shortName returns "Ann".
     */
    public String fullName() {
        String name;
        if ((!TextUtils.isEmpty(db.getFirstname())) && (!TextUtils.isEmpty(db.getLastname()))) {
            name = db.getFirstname() + " " + db.getLastname();
        } else {
            name = shortName();
        }
        return name;
    }

    /**
     * First name wins, then last name, then the email as stored, whatever its value.
     */
    public String shortName() {
        String name;
        if (!TextUtils.isEmpty(db.getFirstname())) {
            name = db.getFirstname();
        } else if (!TextUtils.isEmpty(db.getLastname())) {
            name = db.getLastname();
        } else {
            name = db.getEmail();
        }
        return name;
    }

    /**
     * Compares ids with the account's user and gives false when the account has no user.
     */
    public boolean isSelf() {
        Account account = Account.getAccount(realm);
        UserDB accountUser = account.db.getUser();
        return accountUser != null && db.get_id().equals(accountUser.get_id());
    }

    /**
     * Linear scan of the account's contacts by _id, stopping at the first match; an empty list
     * gives false.
     */
    public boolean isContact() {
        Account account = Account.getAccount(realm);
        RealmList<UserDB> userDBList = account.db.getContacts();
        boolean isContact = false;
        for (int i = 0; i < userDBList.size(); i++) {
            if (userDBList.get(i).get_id().equals(db.get_id())) {
                isContact = true;
                break;
            }
        }
        return isContact;
    }

    /**
     * Success passes String.valueOf(result), so a null result arrives as "null"; errors arrive as
     * a prefixed message through the same run method.
     */
    public void getCommendationStatus(final CallbackWithString callback) {
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("commendation.getStatusForUser", db.get_id(), new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                if (callback != null) {
                    callback.run(String.valueOf(result));
                }
            }

            @Override
            public void error(String errorMesage) {
                if (callback != null) {
                    callback.run("Cannot get commendation status: " + errorMesage);
                }
            }
        });
    }

    /**
     * Single-method callback that receives one string, used by getCommendationStatus.
     */
    public static abstract class CallbackWithString {
        public abstract void run(String result);
    }

}
