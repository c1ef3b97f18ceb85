/*
 * Holds a live Realm query of groups, sorted for a list screen, and asks its delegate to redraw on
 * each change in that Realm. setupAndLoadInitialData must come first: it keeps the caller's Realm,
 * builds the query, adds the change listener and starts a server query. The progress of that query
 * goes to the query-state delegate. Server results are written through a separately opened Realm,
 * and their commit reaches the listener. cleanUp detaches the listener and both delegates.
 */
package com.syvavia.Collections;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The groups of the Home tab (publicGroups false: mine, not archived) or of the Network tab
 * (publicGroups true: the network's public groups), most recently active first. Stored groups
 * show at once; group.query brings the server's.
 */
public class GroupCollection {

    public interface GroupCollectionDelegate {
        void refreshData();
    }

    public interface GroupCollectionQueryStateDelegate {
        void setQueryState(QueryState queryState);
    }

    /**
     * Must be set before setupAndLoadInitialData, since it picks both the local query and the
     * server's filter.
     */
    public boolean publicGroups;
    private Realm realm;
    private RealmResults<GroupDB> groups;
    private GroupCollectionDelegate delegate;
    private GroupCollectionQueryStateDelegate queryStateDelegate;
    private RealmChangeListener realmChangeListener;

    public void setDelegate(GroupCollectionDelegate delegate) {
        this.delegate = delegate;
    }

    public void setQueryStateDelegate(GroupCollectionQueryStateDelegate queryStateDelegate) {
        this.queryStateDelegate = queryStateDelegate;
    }

    /**
     * The Realm stays the caller's: cleanUp removes the listener but never closes it.
     */
    public void setupAndLoadInitialData(Realm realm) {
        this.realm = realm;
        // false sorts descending, newest lastActivity first; the Home query also leaves out
        // archived groups, so a group hidden through GroupUserCollection.hide drops out of it.
        groups = publicGroups
                ? realm.where(GroupDB.class).equalTo("type", "public").findAllSorted("lastActivity", false)
                : realm.where(GroupDB.class).equalTo("archived", false).notEqualTo("type", "public").findAllSorted("lastActivity", false);
        // Realm change listeners fire on any committed change in that Realm, so refreshData can
        // also run after writes to other tables.
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                if (delegate != null) delegate.refreshData();
            }
        };
        realm.addChangeListener(realmChangeListener);
        getGroups();
    }

    // Asks the server for the groups again; they are stored and the delegate is told.
    public void getGroups() {
        setQueryState(QueryState.Querying);
        query(publicGroups, new Runnable() {
            @Override
            public void run() {
                setQueryState(QueryState.NotQuerying);
            }
        }, new Runnable() {
            @Override
            public void run() {
                setQueryState(QueryState.Failed);
            }
        });
    }

    /**
     * Fetches and stores my groups ahead of the Home tab.
     */
    public static void getAllHomeGroups() {
        query(false, null, null);
    }

    /**
     * Static so getAllHomeGroups can run without an instance; done and failed may be null.
     */
    private static void query(boolean publicGroups, final Runnable done, final Runnable failed) {
        JSONObject query = new JSONObject();
        try {
            query.put("public", publicGroups);
        } catch (org.json.JSONException e) {
            // put can only fail here for a null name, which the constant key rules out, so the
            // checked exception becomes unchecked.
            throw new IllegalStateException(e);
        }
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("group.query", query, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                // A result that is not an array writes nothing but still counts as done.
                if (result instanceof JSONArray) {
                    final JSONArray array = (JSONArray) result;
                    Realm realm = RealmLogger.getRealmInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (int i = 0; i < array.length(); i++) {
                                Group.createOrUpdate(realm, array.optJSONObject(i));
                            }
                        }
                    });
                    RealmLogger.closeRealm(realm);
                }
                if (done != null) done.run();
            }

            @Override
            public void error(String errorMessage) {
                if (failed != null) failed.run();
            }
        });
    }

    private void setQueryState(QueryState queryState) {
        if (queryStateDelegate != null) queryStateDelegate.setQueryState(queryState);
    }

    public int groupCount() {
        // Zero before setup, when there is no query yet.
        return groups == null ? 0 : groups.size();
    }

    public GroupDB groupForIndex(int index) {
        // Indexes the live results, so valid values run from 0 to groupCount() minus one at the
        // moment of the call.
        return groups.get(index);
    }

    public void cleanUp() {
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
        delegate = null;
        queryStateDelegate = null;
    }
}
