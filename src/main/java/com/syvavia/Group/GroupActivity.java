/*
 * Shows one group's threads in a GroupListView backed by a ThreadCollection and a Realm. A
 * collapsing header fades the toolbar in and shifts the status-bar tint as the list scrolls, and a
 * compose overlay starts a new topic. onCreate looks up the GroupDB by the GROUP_ID extra,
 * subscribes to the collection's QueryState bus and starts the first load. onResume refreshes
 * header data and attaches a Realm listener that onPause removes, and onDestroy unsubscribes and
 * closes the Realm. The notification level fetched in onStart is cached for the notification
 * dialog, while list, dialog and compose callbacks mostly launch other activities with GROUP_ID,
 * THREAD_ID or THREAD_NAME extras.
 */
package com.syvavia.Group;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.internal.widget.TintImageView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.Collections.ThreadCollection;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Group.Media.GroupMediaGalleryActivity;
import com.syvavia.Group.Users.GroupUsersActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Models.Account;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.GroupType;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.Thread.SearchThreadResultActivity;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Fragments.ConfirmDialogFragment;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Utils.WindowSize;
import com.syvavia.eko.Views.OnScrollChangedCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class GroupActivity extends BaseActivity implements GroupListView.GroupActivityDelegate, GroupNotificationDialogFragment.NotifSettingSelected, OnScrollChangedCallback, ComposeTopicView.ComposeBarDelegate {
    private static final String TAG = "GROUP_ACTIVITY";
    private static final String SCREEN_LABEL = "Team";
    private GroupListView listView;
    private GroupViewAdapter adapter;
    private Realm realm;
    private RealmChangeListener realmChangeListener;
    private GroupDB groupDB;
    private ThreadCollection collection;
    /**
     * Set by the first cover-photo swatch so later swatches do not recolor the toolbar.
     */
    private boolean setSwatchColor = false;
    /**
     * -1 means not yet fetched; otherwise the ordinal of a GroupViewController.NotificationLevel.
     */
    private int notifLevel = -1;
    private ComposeTopicView composeTopicView;
    private View newTopicHint;
    private View overlay;
    private View create;
    private View welcomePrompt;

    /**
     * Endpoints of the status-bar color blend driven by scroll position.
     */
    private int initialStatusBarColor;
    private int finalStatusBarColor;

    private SystemBarTintManager statusBarManager;
    private Toolbar toolbar;
    /**
     * The toolbar background whose alpha follows the scroll ratio.
     */
    private Drawable actionBarBackgroundDrawable;

    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        // Looks up a platform bool resource by name; an id of 0 means the device does not define
        // it, so the translucent flag is left off.
        int id = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");

        if (id != 0) {
            boolean enabled = getResources().getBoolean(id);
            if (enabled) {
                // Translucent status bar
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Gives the toolbar a background drawable, whose reference is kept just below for alpha
        // fades.
        toolbar.setBackgroundResource(android.R.color.darker_gray);
        actionBarBackgroundDrawable = toolbar.getBackground();
        setSupportActionBar(toolbar);

        // status bar
        statusBarManager = new SystemBarTintManager(this);
        statusBarManager.setStatusBarTintEnabled(true);
        // Black at the top of the list, blending toward the toolbar color as the header scrolls
        // away.
        initialStatusBarColor = Color.BLACK;
        finalStatusBarColor = getResources().getColor(android.R.color.darker_gray);

        // listview
        listView = (GroupListView) findViewById(R.id.listView);
        listView.setCoverPhotoHeight(WindowSize.getCoverPhotoHeight(this));
        listView.setDelegate(this);
        header = listView.getHeader();

        // scroll tracking
        listView.setOnScrollChangedCallback(this);

        //create
        create = findViewById(R.id.create);
        composeTopicView = (ComposeTopicView) findViewById(R.id.composeView);
        // Hidden until the create button is tapped.
        composeTopicView.setVisibility(View.GONE);
        composeTopicView.setDelegate(this);
        newTopicHint = findViewById(R.id.newTopicHint);
        overlay = findViewById(R.id.overlay);
        welcomePrompt = findViewById(R.id.welcomePrompt);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setComposeViewVisible(true);
            }
        });

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setComposeViewVisible(false);
            }
        });

        String groupId = getIntent().getStringExtra("com.syvavia.eko.GROUP_ID");

        realm = RealmLogger.getRealmInstance();
        // Header, menu and RPC code later read this group row.
        this.groupDB = realm
                .where(GroupDB.class)
                .equalTo("_id", groupId)
                .findFirst();
        listView.setTeamId(groupId);

        collection = new ThreadCollection(realm);
        adapter = new GroupViewAdapter(this, this.collection);
        adapter.setRealm(realm);
        listView.setGroupViewAdapter(adapter);

        // Register collection's event bus
        collection.queryStateEventBus.register(this);
        collection.setupAndLoadInitialDataWithGroup(groupId);
    }

    /**
     * Switches between compose mode and list mode. The welcome prompt is hidden on entry but not
     * restored on exit; only the next QueryState brings it back.
     */
    private void setComposeViewVisible(boolean visible) {
        if(visible) {
            // Hide the welcome message
            welcomePrompt.setVisibility(View.GONE);

            // Hide create button
            create.setVisibility(View.GONE);

            // Show overlay
            overlay.setVisibility(View.VISIBLE);

            // Show the new topic hint
            newTopicHint.setVisibility(View.VISIBLE);

            // Show topic text view
            composeTopicView.setVisibility(View.VISIBLE);

            // The topic text view should always request focus
            EditText composeBar = composeTopicView.getEditText();
            // Focus comes first because the keyboard is shown for getCurrentFocus.
            composeBar.requestFocus();

            // Always display keyboard when compose view is displayed
            Utilities.showKeyboard(getCurrentFocus());
        }
        else {
            // Show create button
            create.setVisibility(View.VISIBLE);

            // Hide overlay
            overlay.setVisibility(View.GONE);

            // Hide the new topic hint
            newTopicHint.setVisibility(View.GONE);

            // Hide topic text view
            composeTopicView.setVisibility(View.GONE);

            Utilities.hideKeyboard(getCurrentFocus());
        }
    }

    /**
     * Receives the collection's load states. NoItems shows the welcome prompt and any other state
     * hides it, and every state also sets the list footer.
     */
    public void onEventMainThread(QueryState state) {
        if(state == QueryState.NoItems) {
            welcomePrompt.setVisibility(View.VISIBLE);
        }
        else {
            welcomePrompt.setVisibility(View.GONE);
        }

        this.listView.setFooter(state);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetched on each start so the notification dialog can open at once; an error leaves the
        // cached level unchanged.
        GroupViewController.getNotificationSettings(this.groupDB.get_id(), new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object results) {
                // Converts the server's level string to the enum and stores its ordinal.
                GroupActivity.this.notifLevel = GroupViewController.StringToNotificationLevel(results.toString()).ordinal();
            }

            @Override
            public void error(String error) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume, so changes made on screens launched from here show when the
        // user returns.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(this.groupDB.getName());
        // Rebuilding the menu reruns onPrepareOptionsMenu and its overflow-icon swap.
        this.invalidateOptionsMenu();

        // Update listview
        this.listView.setTeamMediaCount(this.groupDB.getMediaCount());
        this.listView.setTeamMemberCount(this.groupDB.getUserCount());
        this.listView.setCoverPhoto(this.groupDB.getPicture());

        // There is no else branch, so once hidden the member field stays hidden for this activity.
        if (this.groupDB.getGroupType() == GroupType.Public) {
            // This is a public team. Hide the member field.
            this.listView.setTeamMemberVisibility(View.GONE);
        }

        // Leaves compose mode on every resume, for example after returning from the thread opened
        // by sendClicked.
        setComposeViewVisible(false);

        // A new listener each resume; onPause removes it, so listeners do not pile up on the
        // Realm.
        this.realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                adapter.notifyDataSetChanged();
            }
        };
        this.realm.addChangeListener(this.realmChangeListener);
        // One manual call refreshes the adapter now with anything that changed while paused.
        this.realmChangeListener.onChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RealmLogger.removeRealmChangeListener(this.realm, this.realmChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapter and collection are cleaned up and unsubscribed before the Realm they read from
        // is closed.
        this.adapter.cleanUp();

        // Unregister collection's event bus
        collection.queryStateEventBus.unregister(this);
        collection.cleanUp();

        RealmLogger.closeRealm(this.realm);
    }

    @Override
    public void didScrollListToBottom() {
        // Reaching the bottom of the list pages in older threads.
        this.collection.loadMoreOldThreads();
    }

    @Override
    public void didClickAvatar(String uid) {
        UserProfileActivity.startInstance(GroupActivity.this, uid);
    }

    @Override
    public void didClickImage(String messageId) {
        if(!TextUtils.isEmpty(messageId)) {
            // Finds the message to get its thread, then opens the search-result screen at that
            // message.
            MessageDB message = Message.findById(realm, messageId);
            Intent intent = new Intent(this, SearchThreadResultActivity.class);
            intent.putExtra("com.syvavia.eko.THREAD_ID", message.getTid());
            intent.putExtra("com.syvavia.eko.MESSAGE_ID", messageId);
            startActivity(intent);
        }
    }

    @Override
    public void didClickThread(String threadId) {
        Intent intent = new Intent(GroupActivity.this, ThreadActivity.class);
        intent.putExtra("com.syvavia.eko.THREAD_ID", threadId);
        startActivity(intent);
    }

    @Override
    public void didLoadCoverPhoto(int swatchColor) {
        // Only the first swatch counts. The toolbar takes its color but starts fully transparent
        // over the cover photo until the list scrolls.
        if (!this.setSwatchColor) {
            this.finalStatusBarColor = swatchColor;
            this.setSwatchColor = true;
            this.toolbar.setBackgroundColor(swatchColor);
            this.actionBarBackgroundDrawable.setAlpha(0);
        }
    }

    @Override
    public void didClickTeamMembers() {
        // Launch group users view
        Intent i = new Intent(this, GroupUsersActivity.class);

        // Determine if the user should be able to add/remove members from this team
        UserDB currentUser = Account.getAccount(realm).db.getUser();
        // True only for a public group with a known current user who is not a network admin. A
        // private group, an admin or a null user gives false, and the members screen allows
        // editing.
        boolean shouldOnlyDisplay = (this.groupDB.getGroupType() == GroupType.Public && currentUser != null) && !currentUser.isNetworkAdmin();
        i.putExtra("com.syvavia.eko.ONLY_DISPLAY", shouldOnlyDisplay);

        // The actual group id
        i.putExtra("com.syvavia.eko.GROUP_ID", getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        startActivity(i);
    }

    @Override
    public void didClickTeamMedia() {
        // Launch group media view
        Intent i = new Intent(this, GroupMediaGalleryActivity.class);

        // The actual group id
        i.putExtra("com.syvavia.eko.GROUP_ID", getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // A missing group row falls through to the private menu.
        if (this.groupDB != null && this.groupDB.getGroupType() == GroupType.Public) {
            // Public team menu
            inflater.inflate(R.menu.public_group, menu);
        }
        else {
            // Private team menu
            inflater.inflate(R.menu.group_activity, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // On every menu preparation, swaps the image of each TintImageView in the toolbar's
        // ActionMenuView for the overflow icon.
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        for (int i = 0; i < t.getChildCount(); ++i) {
            if (t.getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView v = (ActionMenuView) t.getChildAt(i);
                for (int j = 0; j < v.getChildCount(); ++j) {
                    if (v.getChildAt(j) instanceof TintImageView) {
                        TintImageView x = (TintImageView)v.getChildAt(j);
                        x.setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.action_team_notif:
                presentNotifDialog();
                result = true;
                break;
            case R.id.leaveGroup:
                presentLeaveGroupDialog();
                result = true;
                break;
            case R.id.action_team_settings:
                navigateTeamSettingsActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back leaves compose mode first and only leaves the activity when the overlay is already
        // hidden.
        if(overlay.getVisibility() == View.VISIBLE) {
            setComposeViewVisible(false);
        }
        else {
            super.onBackPressed();
        }
    }

    private void presentLeaveGroupDialog() {
        ConfirmDialogFragment d = ConfirmDialogFragment.newInstance(
                new ConfirmDialogFragment.ConfirmDialogCallback() {
                    @Override
                    public void run(boolean doConfirm) {
                        if(doConfirm) {
                            GroupUserCollection.leaveGroup(realm, groupDB, new CallbackWithError() {
                                @Override
                                public void run(boolean success, String errorMessage) {
                                    // Success goes home with the task cleared to HomeActivity. If
                                    // the activity is stopped, a failure also goes home instead of
                                    // committing an error dialog.
                                    if(success || GroupActivity.this.stopped) {
                                        Intent i = new Intent(GroupActivity.this, HomeActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }
                                    else {
                                        ErrorDialogFragment f = ErrorDialogFragment.newInstance(errorMessage);
                                        GroupActivity.this.getFragmentManager()
                                                .beginTransaction()
                                                .add(f, "com.syvavia.eko.ERROR_DIALOG")
                                                .commit();
                                    }
                                }
                            });
                        }
                    }
                },
                this.getString(R.string.leave_group_dialog_title),
                this.getString(R.string.leave_group_dialog_confirm)
        );
        d.show(this.getFragmentManager(), "com.syvavia.eko.ConfirmDialog");
    }

    private void presentNotifDialog() {
        final GroupNotificationDialogFragment d = new GroupNotificationDialogFragment();
        d.setDelegate(this);
        // When the level is unknown, the dialog appears only after the fetch succeeds, and only
        // while the activity is not stopped. On error nothing is shown.
        if (this.notifLevel != -1) {
            d.setNotifSelected(this.notifLevel);
            d.show(this.getFragmentManager(), "com.syvavia.eko.TEAM_NOTIF_DIALOG_FRAG");
        } else {
            GroupViewController.getNotificationSettings(this.groupDB.get_id(), new JSONStream.StandardRpcCallback() {
                @Override
                public void result(Object results) {
                    GroupActivity.this.notifLevel = GroupViewController.StringToNotificationLevel(results.toString()).ordinal();
                    d.setNotifSelected(GroupActivity.this.notifLevel);
                    if (!GroupActivity.this.stopped)
                        d.show(GroupActivity.this.getFragmentManager(), "com.syvavia.eko.TEAM_NOTIF_DIALOG_FRAG");
                }

                @Override
                public void error(String error) {

                }
            });
        }
    }

    private void navigateTeamSettingsActivity() {
        Intent i = new Intent(this, GroupSettingsActivity.class);
        i.putExtra("com.syvavia.eko.GROUP_ID", getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        startActivity(i);
    }

    @Override
    public void setNotifOpt(final int opt) {
        // opt indexes NotificationLevel.values(), and it is cached as the current level only after
        // the server accepts it.
        GroupViewController.setNotificationSettings(this.groupDB.get_id(), GroupViewController.NotificationLevel.values()[opt], new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object results) {
                GroupActivity.this.notifLevel = opt;
            }

            @Override
            public void error(String error) {
                // The error dialog is shown only while the activity is not stopped.
                if (!GroupActivity.this.stopped) {
                    ErrorDialogFragment f = ErrorDialogFragment.newInstance(error);
                    f.show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");
                }
            }
        });
    }

    @Override
    public void onScroll(int scrollPosition) {
        if (this.header == null) {
            return;
        }

        // The fade runs over the header height minus the toolbar. With a 600px header and a 150px
        // toolbar that is 450px, so a scroll of 225 gives 0.5 and a scroll of 900 clamps to 1.0.
        int headerHeight = this.header.getHeight() - this.toolbar.getHeight();
        float absScrollRatio = 0;

        // Only update the toolbar opacity and status bar color when scrolled beyond 0 px of the list
        if (scrollPosition > 0 && headerHeight > 0) {
            // Clamp the scroll position to the header height
            absScrollRatio =
                    (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
        }

        // A scroll of 0 or less, or a header no taller than the toolbar, gives ratio 0: a
        // transparent toolbar and the initial status-bar color.
        updateActionBarTransparency(absScrollRatio);
        updateStatusBarColor(absScrollRatio);
    }

    private void updateActionBarTransparency(float scrollRatio) {
        // Maps the ratio to alpha 0 to 255; 0.5 gives 127 after truncation.
        int newAlpha = (int) (scrollRatio * 0xFF);
        this.actionBarBackgroundDrawable.setAlpha(newAlpha);
        this.toolbar.invalidate();
    }

    private void updateStatusBarColor(float scrollRatio) {
        // The weight 1 - ratio favors the initial color, so ratio 0 gives black and ratio 1 gives
        // the final color. At 0.5 from black to a red of 200, red becomes 100.
        int red = interpolate(Color.red(initialStatusBarColor), Color.red(finalStatusBarColor), 1 - scrollRatio);
        int green = interpolate(Color.green(initialStatusBarColor), Color.green(finalStatusBarColor), 1 - scrollRatio);
        int blue = interpolate(Color.blue(initialStatusBarColor), Color.blue(finalStatusBarColor), 1 - scrollRatio);

        this.statusBarManager.setTintColor(Color.rgb(red, green, blue));
    }

    private int interpolate(int a, int b, float proportion) {
        // Blends a with weight proportion and b with the remainder, truncating toward zero.
        return (int) (a * proportion + b * (1 - proportion));
    }

    @Override
    public void sendClicked() {
        // The typed name opens a new ThreadActivity for this group, and the field is cleared after
        // the launch.
        String name = composeTopicView.getText();
        // Open post thread
        Intent threadIntent = new Intent(this, ThreadActivity.class);
        threadIntent.putExtra("com.syvavia.eko.THREAD_NAME", name);
        threadIntent.putExtra("com.syvavia.eko.GROUP_ID", groupDB.get_id());
        startActivity(threadIntent);

        // Clear the contents of the edit text
        composeTopicView.clearText();
    }
}
