/*
 * Shows the members of one GroupDB and keeps them in step with the server, and also offers static
 * calls that hide a group. After setupAndLoadInitialDataForGroup, the collection listens on
 * AuthStateEventBus and runs group.getUsers each time the state becomes AuthStateServer. The reply
 * replaces the group's users list and count, and then the query-state and data delegates are told.
 * addUsers and removeUser send the change, store the returned group and query the members again.
 * cleanUp unregisters from the bus.
 */
package com.syvavia.Collections;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The members of one group, kept in its GroupDB users list and refreshed from group.getUsers
 * whenever the app is connected. Also leaves, archives and changes members of groups.
 */
public class GroupUserCollection {

    public interface GroupUserCollectionDelegate {
        void refreshData();
    }

    public interface GroupUserQueryStateDelegate {
        void setQueryState(QueryState queryState);
    }

    /**
     * Set by setupAndLoadInitialDataForGroup; queryForData, addUsers and removeUser read its id,
     * so they need it set first.
     */
    protected GroupDB groupDB;
    protected GroupUserCollectionDelegate delegate;
    protected GroupUserQueryStateDelegate queryStateDelegate;

    public void setDelegate(GroupUserCollectionDelegate delegate) {
        this.delegate = delegate;
    }

    public void setQueryStateDelegate(GroupUserQueryStateDelegate queryStateDelegate) {
        this.queryStateDelegate = queryStateDelegate;
    }

    // The current auth state is replayed on register, so a connected app queries at once.
    public void setupAndLoadInitialDataForGroup(GroupDB groupDB) {
        this.groupDB = groupDB;
        // Draws the stored members before any server reply; a delegate set after this call misses
        // this first refresh.
        if (delegate != null) delegate.refreshData();
        AuthStateEventBus.getInstance().register(this);
    }

    /**
     * Each auth state arrives here, but only the switch to AuthStateServer queries, so every
     * reconnect refreshes the members.
     */
    public void onEventMainThread(AuthState authState) {
        if (authState == AuthState.AuthStateServer) queryForData();
    }

    public void queryForData() {
        if (queryStateDelegate != null) queryStateDelegate.setQueryState(QueryState.Querying);
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("group.getUsers", new Object[]{groupDB.get_id()}, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                if (result instanceof JSONArray) {
                    final JSONArray users = (JSONArray) result;
                    Realm realm = RealmLogger.getRealmInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // A fresh list replaces the old one whole, so removed members drop
                            // out, and the count comes from the same list; three users returned
                            // give a list of three and a count of 3.
                            RealmList<UserDB> members = new RealmList<>();
                            for (int i = 0; i < users.length(); i++) {
                                members.add(User.createOrUpdate(realm, users.optJSONObject(i)).db);
                            }
                            groupDB.setUsers(members);
                            groupDB.setUserCount(members.size());
                        }
                    });
                    RealmLogger.closeRealm(realm);
                }
                // A reply that is not an array changes nothing stored but still ends the querying
                // state and refreshes.
                if (queryStateDelegate != null) queryStateDelegate.setQueryState(QueryState.NotQuerying);
                if (delegate != null) delegate.refreshData();
            }

            @Override
            public void error(String errorMessage) {
                if (queryStateDelegate != null) queryStateDelegate.setQueryState(QueryState.Failed);
            }
        });
    }

    public void cleanUp() {
        AuthStateEventBus.getInstance().unregister(this);
    }

    public int userCount() {
        // Zero before a group is set.
        return groupDB == null ? 0 : groupDB.getUsers().size();
    }

    public UserDB userForIndex(int index) {
        return groupDB.getUsers().get(index);
    }

    public void addUsers(List<UserDB> users, final CallbackWithError callback) {
        JSONArray ids = new JSONArray();
        // The user ids are sent in the order of the given list.
        for (UserDB user : users) ids.put(user.get_id());
        changeMembers("group.addUsers", new Object[]{groupDB.get_id(), ids}, callback);
    }

    public void removeUser(UserDB user, final CallbackWithError callback) {
        changeMembers("group.removeUser", new Object[]{groupDB.get_id(), user.get_id()}, callback);
    }

    // The server answers with the group; its members are read again from the server.
    private void changeMembers(String method, Object params, final CallbackWithError callback) {
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(method, params, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                // The returned group is stored now so its own fields update at once; the member
                // list is then fetched separately.
                if (result instanceof JSONObject) {
                    store((JSONObject) result);
                }
                queryForData();
                // The caller hears success right away, without waiting for the member query
                // started above.
                callback.run(true, null);
            }

            @Override
            public void error(String errorMessage) {
                callback.run(false, errorMessage);
            }
        });
    }

    private static void store(final JSONObject group) {
        Realm realm = RealmLogger.getRealmInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Group.createOrUpdate(realm, group);
            }
        });
        RealmLogger.closeRealm(realm);
    }

    /**
     * The group leaves the Home list once the server agrees: it is kept locally as archived, so
     * that it comes back if the user is added again.
     */
    public static void leaveGroup(Realm realm, GroupDB groupDB, CallbackWithError callback) {
        hide("group.leave", realm, groupDB, callback);
    }

    public static void archiveGroup(Realm realm, GroupDB groupDB, CallbackWithError callback) {
        hide("group.archive", realm, groupDB, callback);
    }

    /**
     * The archived flag is written through the caller's Realm, so groupDB must belong to it; the
     * flag changes only on server success, and an error leaves the local group untouched.
     */
    private static void hide(String method, final Realm realm, final GroupDB groupDB, final CallbackWithError callback) {
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(method, new Object[]{groupDB.get_id()}, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        groupDB.setArchived(true);
                    }
                });
                callback.run(true, null);
            }

            @Override
            public void error(String errorMessage) {
                callback.run(false, errorMessage);
            }
        });
    }
}
