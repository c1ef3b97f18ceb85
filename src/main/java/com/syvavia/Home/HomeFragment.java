/*
 * Shows the user's groups as a list with a tappable search header and a footer that switches
 * between a progress bar, a hint and a tutorial. Each onStart builds a fresh GroupCollection with
 * this fragment as its query-state delegate and a HomeViewAdapter as its data delegate, then loads
 * from the Realm taken from the hosting activity; onStop cleans the collection up. Query-state
 * callbacks and Realm change notifications both end in setFooter, which compares against the last
 * state and group count it saw. Row taps open either a group screen or, for announcement groups,
 * that group's last thread, and a long-press menu leaves or archives a group.
 */
package com.syvavia.Home;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syvavia.App.Analytics;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupCollection;
import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.GroupType;
import com.syvavia.NewGroup.NewGroupActivity;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.eko.Fragments.ConfirmDialogFragment;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class HomeFragment extends ListFragment implements HomeActivity.OnBackPressedListener, HomeActivity.OnTabReselectListener, MessageSearchFragment.OnSearchResultDelegate, GroupCollection.GroupCollectionQueryStateDelegate {

    private static final String TAG = "HOME_FRAGMENT";
    private static final String SCREEN_LABEL = "Home";
    private static final int MENU_LEAVE_GROUP = 0;
    private static final int MENU_ARCHIVE_GROUP = 1;

    /**
     * Taken from the activity in onActivityCreated and shared with the adapter and collection; it
     * stays null when the activity is not a RealmProvider.
     */
    private Realm realm;
    /**
     * A new instance is built on every onResume, so onPause always passes on the one added most
     * recently.
     */
    private RealmChangeListener realmChangeListener;
    private GroupCollection collection;
    private QueryState lastQueryState = QueryState.NotQuerying;
    /**
     * The group count seen by the last setFooter run, compared with the current count to decide
     * whether the footer needs updating.
     */
    private volatile int lastGroupCount;
    /**
     * Set in onStop and cleared in onStart; the leave and archive error callbacks check it so they
     * add no dialog while the fragment is stopped.
     */
    private boolean stopped;
    private ProgressBar footerProgressBar;
    private View footerTutorial;
    private View footerHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof RealmProvider) {
            this.realm = ((RealmProvider)getActivity()).getRealm();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header and footer are added below, before onStart sets the real adapter; on older
        // Android versions a ListView needs these views added before an adapter is set.
        setListAdapter(null);

        // Setup footer
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View myFooter = inflater.inflate(R.layout.footer_home, getListView(), false);
        footerHint = myFooter.findViewById(R.id.hint);
        footerTutorial = myFooter.findViewById(R.id.tutorial);
        footerProgressBar = (ProgressBar) myFooter.findViewById(R.id.progressBarFooter);
        // Not selectable, and it carries null data, so a tap or long-press on the footer yields no
        // group.
        getListView().addFooterView(myFooter, null, false);

        // Setup header
        View myHeader = inflater.inflate(R.layout.header_search_bar_home, getListView(), false);
        myHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchFragment();
            }
        });

        View newGroup = myHeader.findViewById(R.id.newGroup);
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NewGroupActivity.class);
                startActivity(i);
            }
        });
        // Added with null data: the list's wrapping adapter returns null for this row, which
        // onListItemClick and onCreateContextMenu test for.
        getListView().addHeaderView(myHeader, null, true);

        // Setup events
        setScrollListener();
        registerForContextMenu(getListView());
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics.getInstance().sendScreen(SCREEN_LABEL);

        // Setup the ListView and the GroupCollection
        collection = new GroupCollection();
        // Set before the load below so query-state changes during the first load already reach
        // setFooter.
        collection.setQueryStateDelegate(this);

        // The adapter's constructor registers it as the collection's data delegate, so it must
        // exist before loading starts.
        HomeViewAdapter adapter = new HomeViewAdapter(getActivity(), collection);
        adapter.setRealm(realm);
        setListAdapter(adapter);

        collection.publicGroups = false;
        // Runs after publicGroups is set to false, so the first load already has that setting.
        collection.setupAndLoadInitialData(realm);

        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the keyboard if it's still shown
        Utilities.hideKeyboard(getView());

        // Setup realm listener
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                setFooter(QueryState.NotQuerying);
            }
        };
        realm.addChangeListener(realmChangeListener);
        // Called once directly so the footer matches the current group count without waiting for a
        // Realm change.
        realmChangeListener.onChange();
    }

    @Override
    public void onPause() {
        super.onPause();
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        collection.cleanUp();
        stopped = true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list's adapter wraps HomeViewAdapter with the header and footer, so position counts
        // the header and those rows give null, skipped below.
        GroupDB group = (GroupDB)l.getAdapter().getItem(position);
        if (group != null){
            String groupId = group.get_id();
            if (groupId != null) {
                if (group.getGroupType() == GroupType.Announcement) {

                    // Announcement group: open its last thread
                    Intent intent = new Intent(getActivity(), ThreadActivity.class);
                    // Announcement groups open their last thread with the compose bar hidden; if
                    // the group has no thread, nothing opens.
                    com.syvavia.Models.Thread lastThread = new com.syvavia.Models.Group(realm, group).getLastThread();
                    if (lastThread != null) {
                        intent.putExtra("com.syvavia.eko.THREAD_ID", lastThread.db.get_id());
                        intent.putExtra("com.syvavia.eko.NO_THREAD_COMPOSE_BAR", true);
                        startActivity(intent);
                    }
                } else {

                    // Open the group
                    Intent intent = new Intent(getActivity(), GroupActivity.class);
                    intent.putExtra("com.syvavia.eko.GROUP_ID", groupId);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        GroupDB group = (GroupDB)getListView().getItemAtPosition(info.position);

        // Hide for announcement groups and for the search header, which has no group
        if (group != null && group.getGroupType() != GroupType.Announcement) {
            menu.add(Menu.NONE, MENU_LEAVE_GROUP, Menu.NONE, R.string.leave_group);
            menu.add(Menu.NONE, MENU_ARCHIVE_GROUP, 1, R.string.archive_group);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // getListAdapter() returns the unwrapped HomeViewAdapter, so the header rows are
        // subtracted: with one header, a long-press at list position 3 maps to adapter index 2.
        int position = info.position - getListView().getHeaderViewsCount();
        final GroupDB group = (GroupDB)getListAdapter().getItem(position);
        if (item.getItemId() == MENU_LEAVE_GROUP) {
            ConfirmDialogFragment.newInstance(new ConfirmDialogFragment.ConfirmDialogCallback() {
                @Override
                public void run() {
                    // The confirm callback reads doConfirm to learn whether the user accepted;
                    // leaving starts only then.
                    if (doConfirm) {
                        GroupUserCollection.leaveGroup(realm, group, new CallbackWithError() {
                            @Override
                            public void run(boolean success, String error) {
                                // Fragment transactions committed after the fragment has stopped
                                // can fail because its state may already be saved, so errors are
                                // shown only while it is running.
                                if (!success && !stopped) {
                                    // Display an error to the user
                                    getFragmentManager().beginTransaction().add(
                                        ErrorDialogFragment.newInstance(error),
                                        "com.syvavia.eko.ERROR_DIALOG"
                                    ).commit();
                                }
                            }
                        });
                    }
                }
            }, getString(R.string.leave_group_dialog_title), getString(R.string.leave_group_dialog_confirm))
            .show(getFragmentManager(), "com.syvavia.eko.ConfirmDialog");
        } else if (item.getItemId() == MENU_ARCHIVE_GROUP) {
            GroupUserCollection.archiveGroup(realm, group, new CallbackWithError() {
                @Override
                public void run(boolean success, String error) {
                    if (!success && !stopped) {
                        getFragmentManager().beginTransaction().add(
                                ErrorDialogFragment.newInstance(error),
                                "com.syvavia.eko.ERROR_DIALOG"
                        ).commit();
                    }
                }
            });
        }
        return true;
    }

    // Handle back press from HomeActivity
    @Override
    public boolean onBackPressed() {
        // Returns true only when a search overlay was open and has been removed, which consumes
        // the back press.
        return hideSearchFragment();
    }

    private void setScrollListener() {
        ListView lv = getListView();
        // Pauses image loading while the list scrolls and while it flings, so rows load pictures
        // only once scrolling stops.
        lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }
    private void showSearchFragment() {
        MessageSearchFragment searchFragment = new MessageSearchFragment();
        searchFragment.setDelegate(this);
        // Adds the search overlay under a tag that hideSearchFragment later uses to find it again.
        getFragmentManager().beginTransaction().add(
            R.id.universalSearchFragmentContainer,
            searchFragment,
            "com.syvavia.eko.MESSAGE_SEARCH_FRAGMENT"
        ).commit();
    }

    private boolean hideSearchFragment() {
        boolean handled = false;
        // The manager can be null when the fragment is not attached; then nothing is removed and
        // false is returned.
        if (getFragmentManager() != null) {
            MessageSearchFragment searchFragment = (MessageSearchFragment)getFragmentManager().findFragmentByTag(
                    "com.syvavia.eko.MESSAGE_SEARCH_FRAGMENT"
            );
            if (searchFragment != null) {
                getFragmentManager().beginTransaction().remove(searchFragment).commit();
                Utilities.hideKeyboard(getActivity().getCurrentFocus());
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void cancelSearch() {
        hideSearchFragment();
    }

    @Override
    public boolean onTabReselect() {
        // Position 0 is the search header, so this scrolls to the top of the list.
        getListView().smoothScrollToPosition(0);
        return false;
    }

    private void setFooter(QueryState queryState) {
        // Skips view updates when neither the state nor the count has changed. The first direct
        // call from onResume, with state NotQuerying and a count of 0, matches the initial values
        // and leaves the footer as inflated.
        if (lastQueryState != queryState || lastGroupCount != collection.groupCount()) {
            // A count of 0 or 1 is treated as empty: querying with a count of 1 shows the progress
            // bar, while not querying with a count of 5 shows the hint and hides the tutorial.
            boolean groupEmpty = collection.groupCount() <= 1;
            switch (queryState) {
                case Querying:
                    footerProgressBar.setVisibility(groupEmpty ? View.VISIBLE : View.GONE);
                    footerHint.setVisibility(View.GONE);
                    footerTutorial.setVisibility(View.GONE);
                    break;
                case NotQuerying:
                case Failed:
                    footerProgressBar.setVisibility(View.GONE);
                    footerHint.setVisibility(groupEmpty ? View.GONE : View.VISIBLE);
                    footerTutorial.setVisibility(groupEmpty ? View.VISIBLE : View.GONE);
                    break;
            }
            lastQueryState = queryState;
            lastGroupCount = collection.groupCount();
        }
    }

    @Override
    public void setQueryState(QueryState queryState) {
        // Called by the collection as its query state changes; this routes those changes to the
        // same footer logic used for Realm changes.
        setFooter(queryState);
    }


}
