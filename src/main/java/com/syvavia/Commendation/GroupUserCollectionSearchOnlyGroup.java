package com.syvavia.Commendation;

import android.text.TextUtils;
import android.util.Log;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Account;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUserCollectionSearchOnlyGroup extends GroupUserCollection {
    private static final String TAG = GroupUserCollectionSearchOnlyGroup.class.getSimpleName();
    Realm realm;
    List<UserDB> users;

    public void search(String searchTerm) {
        if (TextUtils.isEmpty(searchTerm)) {
            if (groupDB.getUsers().size() > 0) {
                users = groupDB.getUsers().where().notEqualTo("_id", Account.getAccount(realm).db.getUser().get_id()).findAll();
                if (delegate != null) delegate.refreshData();
            }
        } else {
            String[] split = searchTerm.replace("'", "'").split(" ");
            RealmQuery<UserDB> realmQuery = groupDB.getUsers().where();
            for (String subTerm : split) {
                realmQuery.beginGroup()
                    .contains("firstname", subTerm, false)
                    .or().contains("lastname", subTerm, false)
                    .or().contains("email", subTerm, false)
                    .or().contains("position", subTerm, false)
                    .endGroup();
            }

            users = new ArrayList<>(realmQuery.notEqualTo("_id", Account.getAccount(realm).db.getUser().get_id()).findAllSorted("email", true));
            if (delegate != null) delegate.refreshData();
        }
    }

    @Override
    public void setupAndLoadInitialDataForGroup(GroupDB groupDB) {
        realm = RealmLogger.getRealmInstance();
        this.groupDB = groupDB;
        if (groupDB.getUsers().size() > 0) {
            users = groupDB.getUsers().where().notEqualTo("_id", Account.getAccount(realm).db.getUser().get_id()).findAll();
            if (delegate != null) delegate.refreshData();
        }

        AuthStateEventBus.getInstance().register(this);
    }

    @Override
    public void onEventMainThread(AuthState authState) {
        if (authState == AuthState.AuthStateServer) queryForData();
    }

    @Override
    public void queryForData() {
        if (AppManager.getInstance().getAuthState() == AuthState.AuthStateServer) {
            if (queryStateDelegate != null) queryStateDelegate.setQueryState(QueryState.Querying);
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("group.getUsers", new Object[]{groupDB.get_id()}, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String errMsg) {
                    Log.e(TAG, "Error querying for group users: " + errMsg);
                    if (queryStateDelegate != null)
                        queryStateDelegate.setQueryState(QueryState.NotQuerying);
                }

                @Override
                public void result(Object result) {
                    if (queryStateDelegate != null)
                        queryStateDelegate.setQueryState(QueryState.NotQuerying);
                    if (result instanceof JSONArray) {
                        JSONArray userArray = (JSONArray) result;
                        if (userArray.length() != 0) {
                            Realm realm = RealmLogger.getRealmInstance();
                            ArrayList<UserDB> usersList = new ArrayList<>(userArray.length());
                            realm.beginTransaction();
                            try {
                                for (int ii = 0; ii < userArray.length(); ii++) {
                                    User user = User.createOrUpdate(realm, (JSONObject) userArray.get(ii));
                                    usersList.add(user.db);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "error handling json user results " + e);
                            }

                            Collections.sort(usersList, new Comparator<UserDB>() {
                                @Override
                                public int compare(UserDB lhs, UserDB rhs) {
                                    return lhs.getEmail().compareTo(rhs.getEmail());
                                }
                            });
                            RealmList<UserDB> groupUsers = groupDB.getUsers();
                            groupUsers.clear();
                            groupUsers.addAll(usersList);
                            groupDB.setUserCount(usersList.size());
                            realm.commitTransaction();
                            if (delegate != null) {
                                users = groupDB.getUsers().where().notEqualTo("_id", Account.getAccount(realm).db.getUser().get_id()).findAll();
                                delegate.refreshData();
                            }

                            RealmLogger.closeRealm(realm);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cleanUp() {
        AuthStateEventBus.getInstance().unregister(this);
        RealmLogger.closeRealm(realm);
    }

    @Override
    public int userCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public UserDB userForIndex(int index) {
        return users == null ? null : users.get(index);
    }
}
