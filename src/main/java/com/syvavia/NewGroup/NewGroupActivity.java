/*
 * Lets the user pick members for a new group from a list of favorites and network users, shows
 * each pick as a removable bubble ahead of the search field, then asks GroupViewController to
 * create the group and opens it. Typing two or more characters runs a UserSearchResults search
 * whose results replace the list through the adapter. Shorter text returns to the full list, and
 * scrolling to the end of the full list asks the UserCollection for more users. selectedUsers
 * drives everything shown: each change removes all bubbles at the front of the FlowLayout and
 * redraws them from the list, and the adapter reads it back through isUserSelected to mark rows.
 * onStart adds the event-bus and Realm listeners that onStop removes, and onDestroy closes the
 * Realm opened in onCreate.
 */
package com.syvavia.NewGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.UserSearchResults;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Group.GroupViewController;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.People.UserCollection;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Fragments.CameraGalleryDialogFragment;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.ImageService;
import com.syvavia.eko.Utils.Utilities;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NewGroupActivity extends BaseActivity implements NewGroupPeopleAdapter.PeopleAdapterOptionProvider, NewGroupPeopleAdapter.IconClickListener {
    private final static String TAG = "NEW_GROUP_ACTIVITY";

    /**
     * Holds one bubble view per selected user at child indices 0 to size-1, followed by the search
     * bar; removeViews(0, size) relies on that order.
     */
    private FlowLayout flowLayout;
    /**
     * Members in selection order; entry i matches bubble i and the index tag set on it in
     * drawSelectedUsers.
     */
    private ArrayList<UserDB> selectedUsers = new ArrayList<UserDB>();

    private Realm realm;
    private UserSearchResults userSearchResults;

    private EditText searchBar;
    private ScrollView boundedScrollView;

    private ProgressBar progressBar;

    private RoundedImageView groupCoverPhoto;
    private EditText groupName;
    /**
     * URL of the chosen cover photo, set only after an image pick succeeds; it stays null when
     * none is picked and is passed as is to GroupViewController.
     */
    private String picture;

    private NewGroupPeopleAdapter adapter;
    private UserCollection collection;
    private ProgressBar footerProgressBar;

    /**
     * Set when a create request starts and reset in its callback whether it succeeded or failed;
     * repeated taps in between are ignored.
     */
    private boolean creationInProgress = false;

    /**
     * The one bubble currently showing its remove label, or null when none does.
     */
    private View selectedBubble;

    /**
     * True while search results fill the list; it stops scroll paging and refreshView from
     * replacing those results.
     */
    private volatile boolean showingFilteredResults = false;
    private RealmChangeListener realmChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        // ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        flowLayout = (FlowLayout) findViewById(R.id.selectedUsers);
        searchBar = (EditText) flowLayout.findViewById(R.id.searchBar);

        realm = RealmLogger.getRealmInstance();
        userSearchResults = new UserSearchResults(realm);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length 0 or 1 returns to the full list and cancels the search, so typing "a"
                // shows everyone and "ab" starts a search.
                if (s.length() <= 1) {
                    showingFilteredResults = false;
                    adapter.showFilteredResults(null);
                    userSearchResults.cancelSearch();
                } else {
                    userSearchResults.search(s.toString(), new UserSearchResults.UserSearchResultCallback() {
                        @Override
                        public void onResult(String error, List<UserDB> results) {
                            // An error is only logged; the list keeps whatever it showed before.
                            if (!TextUtils.isEmpty(error)) {
                                Log.e(TAG, "ERROR searching users: " + error);
                            } else {
                                showingFilteredResults = true;
                                adapter.showFilteredResults(results);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBar.requestFocus();
        boundedScrollView = (ScrollView) findViewById(R.id.boundedScrollView);
        // A tap on the bubble area outside a bubble name focuses the search bar, opens the
        // keyboard and dismisses any remove label.
        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.requestFocus();
                Utilities.showKeyboard(searchBar);
                hideRemoveConfirm();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        groupCoverPhoto = (RoundedImageView) findViewById(R.id.groupCoverPhoto);
        View cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraGalleryDialogFragment cameraGalleryDialogFragment = CameraGalleryDialogFragment.newInstance(null);
                cameraGalleryDialogFragment.show(NewGroupActivity.this.getFragmentManager(), "com.syvavia.eko.CAMERA_GALLERY_DIALOG");
            }
        });
        groupName = (EditText) findViewById(R.id.groupName);

        // ADAPTER
        collection = new UserCollection();
        // The option provider must be set before rows are drawn, since getView calls it without a
        // null check.
        adapter = new NewGroupPeopleAdapter(this, realm, collection);
        adapter.setIconClickListener(this);
        adapter.setOptionProvider(this);

        //LIST VIEW
        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Every scroll state change, including the start of a drag, hides the keyboard.
                Utilities.hideKeyboard(NewGroupActivity.this.getCurrentFocus());
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only in unfiltered mode and only when rows are visible: with rows 40 to 49
                // visible out of 50, 40 + 10 == 50 and more users are loaded.
                if (!showingFilteredResults && visibleItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    collection.loadMoreUsers();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // A tap while a remove label is showing only dismisses the label and does not
                // toggle the tapped user.
                boolean removedPreviousConfirm = hideRemoveConfirm();
                if (!removedPreviousConfirm) {
                    UserDB userDB = (UserDB) adapterView.getItemAtPosition(pos);
                    selectUser(userDB);
                }
            }
        });
        listView.setAreHeadersSticky(false);

        // Add a progress bar to the list view
        View footer = LayoutInflater.from(this).inflate(
                R.layout.footer_progress, null, false);
        // The footer spinner is driven by setFooter; the footer is added as not selectable, so it
        // takes no item clicks.
        footerProgressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);

        View createGroup = findViewById(R.id.create);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before setupAndLoadInitialData, so QueryState events posted during
        // that load can reach setFooter.
        collection.queryStateEventBus.register(this);
        collection.setupAndLoadInitialData(realm);
        // A new listener is made at each start and removed in onStop, so adds and removals pair up
        // one to one.
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                refreshView();
            }
        };
        realm.addChangeListener(realmChangeListener);
    }

    public void onResume() {
        super.onResume();
        Utilities.hideKeyboard(getCurrentFocus());
    }

    public void onStop() {
        super.onStop();
        // Undoes onStart and also hides any remove label, so no bubble keeps it when the screen
        // returns.
        collection.queryStateEventBus.unregister(this);
        hideRemoveConfirm();
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter unregisters from the collection's bus before the Realm it reads is closed.
        adapter.cleanUp();
        RealmLogger.closeRealm(realm);
    }

    // QueryState handling
    public void onEventMainThread(QueryState state) {
        // Receives QueryState posted on the collection's bus while registered, between onStart and
        // onStop.
        setFooter(state);
    }

    public void setFooter(final QueryState state) {
        if (!stopped) {
            Utilities.runOnUIThread(this, new Runnable() {
                @Override
                public void run() {
                    // Only Querying shows the spinner; any other state hides it.
                    footerProgressBar.setVisibility((state == QueryState.Querying) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void refreshView() {
        // Returns the adapter to the full list and redraws it, which also refreshes selection
        // marks; it does nothing while search results show, so a Realm change does not wipe a
        // search.
        if (!stopped && !showingFilteredResults) {
            Utilities.runOnUIThread(this, new Runnable() {
                @Override
                public void run() {
                    adapter.showFilteredResults(null);
                }
            });
        }
    }

    // Image picking and processing
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only a successful pick reaches ImageService; a cancelled pick leaves the cover photo
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            progressBar.setVisibility(View.VISIBLE);
            ImageService.onImageResult(requestCode, resultCode, imageReturnedIntent, new ImageService.FilePickerCallback() {
                @Override
                public void run() {
                    // A null url is treated as failure and shows an error dialog instead of a
                    // cover photo.
                    if(url != null) {
                        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                                .displayer(new FadeInBitmapDisplayer(NewGroupActivity.this, 200, true, true, false))
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build();
                        groupCoverPhoto.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(url, groupCoverPhoto, displayImageOptions);
                        picture = url;
                    } else {
                        if (!stopped) {
                            // commitAllowingStateLoss adds the dialog even after state was saved;
                            // the stopped check skips it while stopped.
                            getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance("Error selecting image, please try again."), "com.syvavia.eko.ERROR_DIALOG").commitAllowingStateLoss();
                        }
                    }
                }
            }, null, this, null);
        }

    }

    private void createGroup() {
        // An empty selection puts an error on the search bar instead of sending a request.
        if (selectedUsers.size() == 0) {
            searchBar.setError(getString(R.string.empty_error));
        } else if (!creationInProgress) {
            this.creationInProgress = true;
            // The last argument is true when the name field is empty, e.g. no name typed sends ""
            // and true; success opens the new group, failure shows the error unless stopped.
            GroupViewController.createGroup(realm, groupName.getText().toString(), selectedUsers, picture, groupName.getText().length() == 0, new GroupViewController.CallbackWithErrorAndGroupId() {
                @Override
                public void run(boolean success, String error, String groupId) {
                    creationInProgress = false;
                    if (!success) {
                        if (!stopped) {
                            ErrorDialogFragment.newInstance(error).show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");
                        }
                    } else {
                        navigateToGroup(groupId);
                    }
                }
            });
        }
    }

    private void navigateToGroup(String groupId) {
        Intent groupIntent = new Intent(this, GroupActivity.class);
        groupIntent.putExtra("com.syvavia.eko.GROUP_ID", groupId);
        startActivity(groupIntent);
        // finish removes this form, so going back from the new group does not return to it.
        finish();
    }

    @Override
    public boolean isUserSelected(UserDB userDB) {
        // Matching is by _id, so a user counts as selected even when the UserDB came from search
        // results and not from the full list.
        return indexOfSelectedUser(userDB) > -1;
    }

    @Override
    public void onIconClick(String userId) {
        // Acts like a row tap: if a remove label was showing, this tap only dismisses it;
        // otherwise the user is looked up by id and toggled.
        boolean removedPreviousConfirm = hideRemoveConfirm();
        if (!removedPreviousConfirm) {
            showingFilteredResults = false;
            selectUser(User.findById(realm, userId));
        }
    }

    private boolean hideRemoveConfirm() {
        // Returns whether a label was showing, letting callers treat the tap as a dismissal only.
        boolean hidRemoveConfirm = false;
        if (selectedBubble != null) {
            TextView name = (TextView) selectedBubble.findViewById(R.id.name);
            name.setVisibility(View.VISIBLE);
            TextView removeBubble = (TextView) selectedBubble.findViewById(R.id.removeBubble);
            removeBubble.setVisibility(View.GONE);
            selectedBubble = null;

            hidRemoveConfirm = true;
        }
        return hidRemoveConfirm;
    }

    private void showRemoveConfirm(View parentView) {
        // The name is made INVISIBLE, not GONE, and the remove label takes its width, so the
        // bubble keeps its size in the flow.
        selectedBubble = parentView;
        TextView name = (TextView) parentView.findViewById(R.id.name);
        name.setVisibility(View.INVISIBLE);
        TextView removeBubble = (TextView) parentView.findViewById(R.id.removeBubble);
        removeBubble.setWidth(name.getWidth());
        removeBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean groupNameHasFocus = groupName.hasFocus();
                // The index comes from the bubble's tag, which matches selectedUsers because
                // bubbles are redrawn after every change.
                int index = (Integer) ((View) view.getParent()).getTag();
                deleteUserAtIndex(index);
                if (groupNameHasFocus) {
                    groupName.requestFocus();
                }
            }
        });
        removeBubble.setVisibility(View.VISIBLE);
    }

    private void selectUser(UserDB userDB) {
        // Focus on the group name is read before the change and restored after the bubbles are
        // rebuilt and the search text cleared.
        boolean groupNameHasFocus = groupName.hasFocus();
        int index = indexOfSelectedUser(userDB);
        // Toggle: a user already selected is removed, otherwise appended.
        if (index > -1) {
            deleteUserAtIndex(index);
        } else {
            // Old bubbles go before the list grows; with 2 selected, 2 views are removed, the list
            // becomes 3 and drawSelectedUsers inflates 3 at indices 0 to 2, ahead of the search
            // bar.
            flowLayout.removeViews(0, selectedUsers.size());
            selectedUsers.add(userDB);
            drawSelectedUsers();
            refreshView();
            searchBar.setError(null);
        }
        if (groupNameHasFocus) {
            groupName.requestFocus();
        }
        // Clearing the text fires the TextWatcher with length 0, which also ends any search
        // filtering.
        searchBar.setText("");
    }

    private void drawSelectedUsers() {
        // Rebuilds every bubble from selectedUsers, tagging each with its index for the remove
        // label.
        for (int i = 0; i < selectedUsers.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.bubble_user_fullname, null);
            view.setTag(i);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(new User(realm, selectedUsers.get(i)).fullName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRemoveConfirm();
                    showRemoveConfirm((View) view.getParent());
                }
            });
            flowLayout.addView(view, i);
        }
        // Scrolls to the bottom so the newest bubble and the search bar stay in view.
        boundedScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void deleteLastSelected() {
        // With nothing selected, nothing happens.
        if (selectedUsers.size() != 0) {
            deleteUserAtIndex(selectedUsers.size() - 1);
        }
    }

    private void deleteUserAtIndex(int index) {
        // All bubbles are removed while the list still has its old size; after the remove the
        // count would be one short and a stale bubble would stay.
        flowLayout.removeViews(0, selectedUsers.size());
        selectedUsers.remove(index);
        drawSelectedUsers();
        refreshView();
        // The bubble that showed the label was discarded by the redraw, so the reference is
        // dropped.
        selectedBubble = null;
        searchBar.setText("");
    }

    private int indexOfSelectedUser(UserDB adapterUser) {
        // Linear scan; the returned index matches the bubble tags, and -1 means not selected.
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (adapterUser.get_id().equals(selectedUsers.get(i).get_id())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // Backspace pressed in the empty search bar removes the last bubble; on key down
                // the bar has not yet lost a last letter, and a held key removes one bubble. DEL is
                // always reported as handled, even when the query has text.
                if (searchBar.hasFocus() && searchBar.getText().length() == 0 && event.getRepeatCount() == 0) {
                    deleteLastSelected();
                }
                handled = true;
                break;
        }
        // Keys other than DEL go to the default handling.
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back arrow acts as back; every item is reported as handled.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
}
