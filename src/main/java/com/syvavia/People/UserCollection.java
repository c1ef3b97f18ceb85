/*
 * Pages the user's network contacts from the server in blocks of 50 through the stream's RPC,
 * stores each one in Realm and keeps an ordered list that an adapter reads by index.
 * setupAndLoadInitialData must run first, because it sets the Realm that handleServerData writes
 * to, and it starts the first page; later pages come from loadMoreUsers. Progress is reported as
 * QueryState values on queryStateEventBus. New data or any Realm change is signalled on
 * itemsUpdated until cleanUp.
 */
package com.syvavia.People;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCollection {

    private static final String TAG = UserCollection.class.getSimpleName();

    private static final int recordsPerPage = 50;

    /**
     * Skip offset for the next request and the cap used by userCount. It grows by 50 after each
     * page that arrives, even a short one.
     */
    private int recordsToDisplay = 0;

    private AtomicBoolean noMoreUsers = new AtomicBoolean(false);
    private AtomicBoolean noItems = new AtomicBoolean(false);
    private AtomicBoolean loadingUsers = new AtomicBoolean(false);

    Realm realm;
    private RealmChangeListener realmChangeListener;

    private volatile boolean cleanedUp = false;

    RealmList<UserDB> users;
    public EventBus itemsUpdated;
    public EventBus queryStateEventBus;

    public UserCollection() {
        recordsToDisplay = 0;
        users = new RealmList<>();
        itemsUpdated = new EventBus();
        queryStateEventBus = new EventBus();
    }

    /**
     * After this, handleServerData and the Realm listener stop posting, but a request already sent
     * still updates the flags and the query state.
     */
    public void cleanUp() {
        cleanedUp = true;
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
    }

    public void handleServerData(final JSONArray data) {
        // An empty page changes nothing. Otherwise each entry is created or updated in one
        // transaction and appended unless the list already holds it.
        if (data.length() != 0) {

            if (!cleanedUp) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm mRealm) {
                        for (int i = 0; i < data.length(); i++) {

                            UserDB userDB = User.createOrUpdate(mRealm, data.optJSONObject(i)).db;
                            if (!users.contains(userDB)) {
                                users.add(userDB);
                            }
                        }
                    }
                });

                itemsUpdated.post(true);
            }
        }
    }

    public void setupAndLoadInitialData(Realm realm) {
        this.realm = realm;
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                if (!cleanedUp) {
                    itemsUpdated.post(true);
                }
            }
        };
        realm.addChangeListener(realmChangeListener);
        loadMoreUsers();
    }

    public void loadMoreUsers() {
        // Returns at once while a page is loading, or once a short page has marked the end.
        if (!(noMoreUsers.get() || loadingUsers.get())) {
            setLoadingUsers(true);
            final JSONObject options = new JSONObject(new HashMap<String, Object>() {{
                put("limit", recordsPerPage);
                put("skip", recordsToDisplay);
            }});
            AppManager.getInstance().stream.
                    rpcWithParametersAndStandardCallback("user.queryNetworkContacts",
                            new Object[]{options}, new JSONStream.StandardRpcCallback() {
                        @Override
                        public void result(Object result) {
                            if (result instanceof JSONArray) {
                                recordsToDisplay += recordsPerPage;
                                JSONArray resultArray = (JSONArray) result;
                                // On the first page recordsToDisplay has just become 50, so a
                                // one-entry reply counts as a network with no other users. A reply
                                // of 30 entries, being under 50, also sets noMoreUsers.
                                boolean hasNoUsers = resultArray.length() == 1 && recordsToDisplay == recordsPerPage;
                                noItems.set(hasNoUsers);
                                ContactsManager.setNetworkHasNoOtherUsers(hasNoUsers);
                                noMoreUsers.set(resultArray.length() < recordsPerPage);
                                // The flags are set before setLoadingUsers(false), so the posted
                                // state describes this page.
                                handleServerData(resultArray);
                                setLoadingUsers(false);
                            }
                        }

                        @Override
                        public void error(String errorMessage) {
                            // recordsToDisplay is left unchanged, so the next call asks for the
                            // same skip again.
                            setLoadingUsers(false);
                        }
                    });
        }
    }

    /**
     * index is expected to be below userCount().
     */
    public UserDB userForIndex(int index) {
        return users.get(index);
    }

    public int userCount() {
        // Example: 60 stored users with recordsToDisplay 50 gives 50.
        return users == null ? 0 : Math.min(users.size(), recordsToDisplay);
    }

    private void setLoadingUsers(boolean loading) {
        loadingUsers.set(loading);
        if (loading) {
            queryStateEventBus.post(QueryState.Querying);
        }
        else {
            // Idle states: NoItems when the end was reached with no other users, NoMoreOldItems
            // for any other end, and NotQuerying while more pages remain.
            if (noMoreUsers.get()) {
                if (noItems.get()) {
                    queryStateEventBus.post(QueryState.NoItems);
                }
                else {
                    queryStateEventBus.post(QueryState.NoMoreOldItems);
                }
            }
            else {
                queryStateEventBus.post(QueryState.NotQuerying);
            }
        }
    }
}
