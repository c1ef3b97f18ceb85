/*
 * Lists a group's members from a GroupUserCollection and, when editing is allowed, adds a user
 * search above the list. The group record is read from a Realm that the activity opens in onCreate
 * and closes in onDestroy. The collection is handed to the members fragment and loaded in
 * onPostCreate. Tapping a member or a search result opens that profile. The option icon removes a
 * member or adds a searched user, and a failure shows an error dialog unless the activity has
 * stopped.
 */
package com.syvavia.Group.Users;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.UserDB;
import com.syvavia.People.GroupUserSearchViewAdapter;
import com.syvavia.People.UserSearchFragment;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;

import java.util.Collections;

/**
 * The members of the group named by the GROUP_ID extra. Unless ONLY_DISPLAY is set, members are
 * removed with their minus icon and added through the search bar above the list.
 */
public class GroupUsersActivity extends BaseActivity implements GroupEditMembersFragment.OnUserSelectListener, UserSearchFragment.OnSearchUserSelectListener {

    private Realm realm;
    private GroupDB groupDB;
    private GroupUserCollection collection;
    private GroupEditMembersFragment membersFragment;
    private UserSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_users);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        realm = RealmLogger.getRealmInstance();
        // The GROUP_ID extra must name a group already stored locally, because its name is read on
        // the next line.
        groupDB = Group.findById(realm, getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        setTitle(groupDB.getName());
        collection = new GroupUserCollection();

        boolean onlyDisplay = getIntent().getBooleanExtra("com.syvavia.eko.ONLY_DISPLAY", false);
        membersFragment = new GroupEditMembersFragment();
        membersFragment.setOnlyDisplay(onlyDisplay);
        // Both fragments are added in one transaction. In display-only mode no search fragment is
        // added, and searchFragment stays null.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().add(R.id.membersContainer, membersFragment);
        if (!onlyDisplay) {
            searchFragment = new UserSearchFragment();
            transaction.add(R.id.searchContainer, searchFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragments' views exist from here on: the transaction ran before onStart.
        membersFragment.setCollection(collection);
        collection.setupAndLoadInitialDataForGroup(groupDB);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        collection.cleanUp();
        RealmLogger.closeRealm(realm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void selectTeamUser(UserDB user) {
        UserProfileActivity.startInstance(this, user.get_id());
    }

    @Override
    public void selectTeamUserOpt(UserDB user) {
        collection.removeUser(user, new CallbackWithError() {
            @Override
            public void run(boolean success, String errorMessage) {
                // The members fragment's progress bar is cleared on success and on failure alike.
                membersFragment.clearProgressBar();
                showError(success, errorMessage);
            }
        });
    }

    @Override
    public int optForSearchUser(UserDB user) {
        // Members are matched by id against every user of the group. A member gets no icon, so
        // only a non-member shows the add icon.
        for (UserDB member : groupDB.getUsers()) {
            if (member.get_id().equals(user.get_id())) return GroupUserSearchViewAdapter.DEFAULT_NO_ICON;
        }
        return GroupUserSearchViewAdapter.ADD_USER_ICON;
    }

    @Override
    public void selectSearchUser(UserDB user) {
        selectTeamUser(user);
    }

    @Override
    public void selectSearchUserOpt(UserDB user) {
        collection.addUsers(Collections.singletonList(user), new CallbackWithError() {
            @Override
            public void run(boolean success, String errorMessage) {
                // The new member shows in the list once the collection has read the members again.
                searchFragment.clearSearch();
                showError(success, errorMessage);
            }
        });
    }

    /**
     * Nothing is shown after success or once the activity has stopped, because showing a dialog
     * fragment after the state is saved can throw.
     */
    private void showError(boolean success, String errorMessage) {
        if (!success && !stopped) {
            ErrorDialogFragment.newInstance(errorMessage).show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");
        }
    }
}
