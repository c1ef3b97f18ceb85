/*
 * Keeps the signed-in account's contact list in the local Realm in step with the server, and
 * stores two small preferences. addContact and removeContact each send one RPC. Only on success do
 * they open their own Realm, edit the account's contacts in a transaction, close it, and then
 * report through the callback. toggleContact picks between them from the local contact state.
 * loadAllContactsFromServer replaces the whole local list with the server's, guarded by a flag so
 * that only one fetch runs at a time per instance. The network-has-no-other-users flag and the
 * last invite dialog time live in the app's private shared preferences.
 */
package com.syvavia.People;

import android.content.Context;

import com.syvavia.App.AppManager;
import com.syvavia.App.Eko;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsManager {

    private static final String TAG = "PEOPLE_VIEW_CONTROLLER";

    /* Persistent data */
    private static final String NETWORK_HAS_NO_OTHER_USERS_KEY = "com.syvavia.eko.NETWORK_HAS_NO_OTHER_USERS_KEY";


    /* Dialog prefs */
    private static final String LAST_SHOWN_INVITE_DIALOG_TIME_KEY = "com.syvavia.eko.LAST_SHOWN_INVITE_DIALOG_TIME";
    /**
     * In milliseconds; shouldShowInviteDialog compares it against the time elapsed since the
     * dialog was last shown.
     */
    private static final int ANNOY_USER_WITH_DIALOG_PERIOD = 60 * 1000; /* every 60 seconds */

    /**
     * True while a user.getContacts request is in flight. Both RPC callbacks reset it, so a failed
     * request does not block later fetches. It is an instance field, so separate instances do not
     * share it.
     */
    private volatile boolean queryingForFavorites;

    /**
     * Decides from the local database, not the server, whether the user is already a contact. If
     * the id is not found locally, nothing is sent and the callback is never run. The Realm opened
     * here is closed right after the request is sent, and the RPC callbacks open their own
     * instance.
     */
    public static void toggleContact(final String userId, final CallbackWithError callbackWithError) {
        Realm realm = RealmLogger.getRealmInstance();
        UserDB userDB = User.findById(realm, userId);
        if (userDB != null) {
            User newUser = new User(realm, userDB);
            if (newUser.isContact()) {
                removeContact(userId, callbackWithError);
            } else {
                addContact(userId, callbackWithError);
            }
        }
        RealmLogger.closeRealm(realm);
    }

    /**
     * Reads the count through the given Realm, so the caller owns that instance and must keep it
     * open.
     */
    public static int contactsCount(Realm realm) {
        return Account.getAccount(realm).db.getContacts().size();
    }

    public static void addContact(final String userId, final CallbackWithError callbackWithError) {
        AppManager manager = AppManager.getInstance();
        // The local list is touched only after the server confirms; on error nothing changes and
        // the callback gets false with the message.
        manager.stream.rpcWithParametersAndStandardCallback("user.addContact", userId, new JSONStream.StandardRpcCallback() {
            @Override
            public void error(String error) {
                if (callbackWithError != null) {
                    callbackWithError.run(false, error);
                }
            }

            @Override
            public void result(Object result) {
                final Realm realm = RealmLogger.getRealmInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm appRealm) {
                        UserDB userDB = User.findById(appRealm, userId);
                        // Skipping users already in the list keeps it free of duplicates, for
                        // example when a fetch has already added them.
                        if (!(new User(appRealm, userDB)).isContact()) {
                            Account.getAccount(appRealm).db.getContacts().add(userDB);
                        }
                    }
                });
                RealmLogger.closeRealm(realm);

                // The callback runs after the Realm is closed, so the write is already committed
                // when the caller reads again.
                if (callbackWithError != null) {
                    callbackWithError.run(true, null);
                }
            }
        });
    }

    public static void removeContact(final String userId, final CallbackWithError callbackWithError) {
        AppManager manager = AppManager.getInstance();
        manager.stream.rpcWithParametersAndStandardCallback("user.removeContact", userId, new JSONStream.StandardRpcCallback() {
            @Override
            public void error(String error) {
                if (callbackWithError != null) {
                    callbackWithError.run(false, error);
                }
            }

            @Override
            public void result(Object result) {
                final Realm realm = RealmLogger.getRealmInstance();

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm appRealm) {
                        UserDB userDB = User.findById(appRealm, userId);
                        if ((new User(appRealm, userDB)).isContact()) {
                            RealmList<UserDB> accountContacts = Account.getAccount(appRealm).db.getContacts();

                            // Matching is by id, so every entry with the user's id is removed, not
                            // only the instance returned by findById.
                            for (int userIndex = 0; userIndex < accountContacts.size(); userIndex++) {
                                if (accountContacts.get(userIndex).get_id().equals(userDB.get_id())) {
                                    accountContacts.remove(userIndex);
                                }
                            }
                        }
                    }
                });
                RealmLogger.closeRealm(realm);

                if (callbackWithError != null) {
                    callbackWithError.run(true, null);
                }
            }
        });
    }


    /* Persistent data */


    public static void setNetworkHasNoOtherUsers(boolean networkHasNoOtherUsers) {
        // commit() writes synchronously on the calling thread.
        Eko.applicationContext.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE).edit().putBoolean(NETWORK_HAS_NO_OTHER_USERS_KEY, networkHasNoOtherUsers).commit();
    }

    public static boolean getNetworkHasNoOtherUsers() {
        // Defaults to false when nothing has been stored.
        return Eko.applicationContext.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE).getBoolean(NETWORK_HAS_NO_OTHER_USERS_KEY, false);
    }

    public void loadAllContactsFromServer() {
        // A second call while a fetch is pending is dropped, not queued.
        if (!queryingForFavorites) {
            queryingForFavorites = true;

            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("user.getContacts", null, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String error) {
                    queryingForFavorites = false;
                }

                @Override
                public void result(final Object result) {
                    queryingForFavorites = false;
                    final Realm realm = RealmLogger.getRealmInstance();

                    // A result that is not a JSON array leaves the stored contacts unchanged.
                    if (result instanceof JSONArray) {

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm appRealm) {
                                JSONArray contacts = (JSONArray) result;
                                // Only a non-empty reply clears the flag; an empty reply leaves
                                // whatever was stored.
                                if (contacts.length() > 0) {
                                    setNetworkHasNoOtherUsers(false);
                                }

                                RealmList<UserDB> favoritedUsers = new RealmList<>();
                                JSONObject jsonUser;
                                User user;
                                // Entries that are not JSON objects are skipped. Each valid one is
                                // created or updated in Realm before being collected, in server
                                // order.
                                for (int i = 0; i < contacts.length(); i++) {
                                    jsonUser = contacts.optJSONObject(i);
                                    if (jsonUser != null) {
                                        user = User.createOrUpdate(appRealm, jsonUser);
                                        favoritedUsers.add(user.db);
                                    }
                                }

                                // Clearing and then adding in the same transaction replaces the
                                // list wholesale, so contacts dropped on the server disappear
                                // locally.
                                Account.getAccount(appRealm).db.getContacts().clear();
                                Account.getAccount(appRealm).db.getContacts().addAll(favoritedUsers);
                            }
                        });
                    }
                    RealmLogger.closeRealm(realm);
                }
            });
        }
    }

    public static void tickLastShownInviteDialogTime() {
        long currentTime = new Date().getTime();
        Eko.applicationContext.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE).edit().putLong(LAST_SHOWN_INVITE_DIALOG_TIME_KEY, currentTime).commit();
    }

    /**
     * Elapsed time must be strictly greater than one minute. Shown 30,000 ms ago gives false,
     * 61,000 ms ago gives true, and exactly 60,000 gives false. With no stored time, the default 0
     * makes elapsed equal to the current epoch time, so the dialog shows.
     */
    public static boolean shouldShowInviteDialog() {
        long lastShownTime = Eko.applicationContext.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE).getLong(LAST_SHOWN_INVITE_DIALOG_TIME_KEY, 0);
        long currentTime = new Date().getTime();
        return (currentTime - lastShownTime) > ANNOY_USER_WITH_DIALOG_PERIOD;

    }
}
