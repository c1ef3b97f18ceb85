/*
 * Registers, signs in, resumes and changes the account through RPCs on AppManager's stream, and
 * stores what the server returns. register and login both pass the server's session object to
 * storeSession. storeSession saves the token in shared preferences, writes the account and its
 * users into Realm in one transaction, and then calls AppManager.sessionStarted to move to the
 * server auth state. logout only drops the token and the auth state, and clearData is a separate
 * call that deletes the stored rows. Each Realm write opens an instance through RealmLogger and
 * closes it once the transaction has committed.
 */
package com.syvavia.App;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvavia.EventBus.AuthState;
import com.syvavia.Login.RegisterLoginActivity;
import com.syvavia.Models.Account;
import com.syvavia.Models.AccountDB;
import com.syvavia.Models.CommendationDB;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.Network;
import com.syvavia.Models.NetworkDB;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs in and out and changes the signed-in account. The session token lives in
 * "Eko.sharedPreferences", the account in Realm.
 */
public class AccountManager {
    /**
     * Key of the session token; getToken returns null when it is absent, and AppManager.start uses
     * that to choose AuthStateLocal or AuthStateNone.
     */
    private static final String TOKEN_KEY = "com.syvavia.eko.token";
    private static AccountManager _instance;

    /**
     * Created on the first call and returned on every later one.
     */
    public static AccountManager getInstance() {
        if (_instance == null) _instance = new AccountManager();
        return _instance;
    }

    /**
     * Goes through Eko.applicationContext, so it works only after Eko.onCreate has set that field.
     */
    private SharedPreferences preferences() {
        return Eko.applicationContext.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences().getString(TOKEN_KEY, null);
    }

    /**
     * Sent as one object of named fields, whereas login sends positional parameters.
     */
    public void register(String email, String password, String firstname, String lastname, CallbackWithError callback) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("email", email);
        fields.put("password", password);
        fields.put("firstname", firstname);
        fields.put("lastname", lastname);
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.register", fields, sessionCallback(callback));
    }

    public void login(String email, String password, CallbackWithError callback) {
        // Parameters are positional: email first, then password.
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.login", new Object[]{email, password}, sessionCallback(callback));
    }

    /**
     * On success the session is stored before the caller hears true, so the token and account are
     * already in place when the callback runs; on error nothing is stored and the server's message
     * is passed through.
     */
    private JSONStream.StandardRpcCallback sessionCallback(final CallbackWithError callback) {
        return new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                storeSession((JSONObject) result);
                callback.run(true, null);
            }

            @Override
            public void error(String errorMessage) {
                callback.run(false, errorMessage);
            }
        };
    }

    /**
     * Keeps the token, the sticker data and the account, upserting its users by _id, then moves
     * the app to AuthStateServer.
     */
    void storeSession(final JSONObject session) {
        // commit writes synchronously, so the token is saved before the Realm write and before the
        // auth state changes.
        preferences().edit().putString(TOKEN_KEY, session.optString("token")).commit();
        JSONObject stickerData = session.optJSONObject("stickerData");
        // Sticker data is optional; when it is missing, the previously saved value is left as it
        // was.
        if (stickerData != null) {
            Eko.applicationContext.getSharedPreferences("com.syvavia.preferences", Context.MODE_PRIVATE)
                    .edit().putString("stickerData", stickerData.toString()).commit();
        }
        Realm realm = RealmLogger.getRealmInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                JSONObject accountJson = session.optJSONObject("account");
                Account account = Account.getAccount(realm);
                // An existing account row is updated in place, so signing in again never adds a
                // second AccountDB.
                AccountDB db = account != null ? account.db : realm.createObject(AccountDB.class);
                db.setUser(User.createOrUpdate(realm, accountJson.optJSONObject("user")).db);
                db.setNetwork(Network.createOrUpdate(realm, accountJson.optJSONObject("network")).db);
                // The contact lists are replaced whole, so a contact missing from the new array
                // leaves the list while its UserDB row stays stored.
                db.setContacts(users(realm, accountJson.optJSONArray("contacts")));
                db.setNetworkContacts(users(realm, accountJson.optJSONArray("networkContacts")));
            }
        });
        // executeTransaction has already committed here, so listeners that react to
        // AuthStateServer find the account stored.
        RealmLogger.closeRealm(realm);
        // Without serverTime the local clock is used, which makes the offset zero; with a server
        // 1500 ms ahead it becomes +1500.
        AppManager.getInstance().sessionStarted(session.optLong("serverTime", System.currentTimeMillis()));
    }

    /**
     * A null array gives an empty list, so a missing key empties the stored list.
     */
    private RealmList<UserDB> users(Realm realm, JSONArray array) {
        RealmList<UserDB> list = new RealmList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(User.createOrUpdate(realm, array.optJSONObject(i)).db);
        }
        return list;
    }

    /**
     * Ends the session on the server and here, and goes back to the sign-in screen. The account's
     * data stays until the screens that show it are gone (clearData).
     */
    public void logout(Context context) {
        // Sent without a callback: the local sign-out below goes ahead whether or not the server
        // answers.
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.logout", null, null);
        preferences().edit().remove(TOKEN_KEY).commit();
        AppManager.getInstance().setAuthState(AuthState.AuthStateNone);
        // NEW_TASK lets this start from the application context that AppManager passes in, and
        // CLEAR_TASK removes the signed-in screens so Back cannot return to them.
        context.startActivity(new Intent(context, RegisterLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Removes the signed-out account's data from Realm.
     */
    public void clearData() {
        Realm realm = RealmLogger.getRealmInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Class<? extends RealmObject> table : new Class[]{AccountDB.class, UserDB.class, NetworkDB.class,
                        GroupDB.class, ThreadDB.class, MessageDB.class, CommendationDB.class}) {
                    RealmResults<? extends RealmObject> rows = realm.where(table).findAll();
                    for (int i = 0; i < rows.size(); i++) {
                        rows.get(i).removeFromRealm();
                    }
                }
            }
        });
        RealmLogger.closeRealm(realm);
    }

    /**
     * fields holds User keys and their new values; the server's User replaces the stored one.
     */
    public void updateUserWithJSON(HashMap<String, String> fields, final CallbackWithError callback) {
        // The result is taken to be the updated user's JSON object.
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.update", fields, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(final Object result) {
                Realm realm = RealmLogger.getRealmInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        User.createOrUpdate(realm, (JSONObject) result);
                    }
                });
                RealmLogger.closeRealm(realm);
                // The caller is told only after the write has committed and the Realm is closed.
                callback.run(true, null);
            }

            @Override
            public void error(String errorMessage) {
                callback.run(false, errorMessage);
            }
        });
    }

    public void updatePassword(String newPassword, String oldPassword, final CallbackWithError callback) {
        // The new password goes first, then the old one.
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.updatePassword", new Object[]{newPassword, oldPassword}, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                callback.run(true, null);
            }

            @Override
            public void error(String errorMessage) {
                callback.run(false, errorMessage);
            }
        });
    }

    /**
     * Clears every thread's unread count here at once and on the server without waiting.
     */
    public void markAllAsRead() {
        Realm realm = RealmLogger.getRealmInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only threads with unread messages are selected, so threads already at zero are
                // not written again.
                RealmResults<ThreadDB> threads = realm.where(ThreadDB.class).greaterThan("unreadCount", 0).findAll();
                for (int i = 0; i < threads.size(); i++) {
                    threads.get(i).setUnreadCount(0);
                }
            }
        });
        RealmLogger.closeRealm(realm);
        // Sent after the local change and without a callback, so the local counts stay at zero
        // whatever the server answers.
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.markAllRead", null, null);
    }
}
