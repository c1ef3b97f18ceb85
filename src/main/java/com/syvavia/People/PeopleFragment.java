/*
 * Shows the network's people in a list with a search header and paged loading, and routes the
 * invite and contact actions. Views are built in onCreateView and the Realm comes from the host
 * activity in onActivityCreated. onStart then builds a fresh UserCollection, UserSearchResults and
 * PeopleAdapter and subscribes to the collection's query-state bus, and onStop tears these down
 * again; the order matters because onStart uses the Realm and the list view made earlier. Typing
 * two or more characters swaps the adapter to search results, while reaching the bottom of the
 * unfiltered list asks the collection for its next page. Query-state events drive the footer
 * spinner and the invite overlay, and Realm changes redraw the unfiltered list.
 */
package com.syvavia.People;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.syvavia.App.Analytics;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.UserSearchResults;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Home.RealmProvider;
import com.syvavia.Models.Account;
import com.syvavia.Models.UserDB;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.WebViewActivity;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.Utilities;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PeopleFragment extends Fragment implements HomeActivity.OnTabReselectListener,
                                                        HomeActivity.OnTabSelectedListener,
                                                        PeopleAdapter.IconClickListener {
    private static final String TAG = "PEOPLE_FRAGMENT";

    private StickyListHeadersListView listView;

    private PeopleAdapter adapter;
    private UserCollection collection;
    private UserSearchResults userSearchResults;
    /**
     * Set true once a search result reaches the adapter and false whenever search is left. While
     * it is true, scrolling to the bottom does not page and refreshView does nothing, so Realm
     * changes can't replace the search results.
     */
    private volatile boolean showingFilteredResults = false;
    private View inviteView;
    private ProgressBar progressBar;

    private RealmChangeListener realmChangeListener;
    private Realm realm;
    /**
     * False from onStart until onStop; while it is true, setFooter, refreshView and the contact
     * error dialog do nothing.
     */
    private boolean stopped;

    private static final String SCREEN_LABEL = "People";
    /**
     * Used as a format string in routeToInvitePage, which fills in the logged-in user's id.
     */
    public static final String INVITE_URL = CustomNetworkValues.HTTPServerHost() + CustomNetworkValues.inviteUrl();
    public static final String INVITE_DONE_URL = CustomNetworkValues.HTTPServerHost() + "/invite/done";

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_people, container, false);

        listView = (StickyListHeadersListView) rootView.findViewById(R.id.listView);
        listView.setAreHeadersSticky(false);

        final View header = inflater.inflate(R.layout.header_search_bar_people, null, false);

        final View searchBarAndInviteButton = header.findViewById(R.id.searchBarAndInviteButton);

        final View searchBarExpanded = header.findViewById(R.id.searchBarExpanded);

        final EditText searchBar = (EditText) header.findViewById(R.id.searchBar);

        // Tapping the collapsed bar opens the expanded search row, focuses the field and raises
        // the keyboard.
        searchBarAndInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarExpanded.setVisibility(View.VISIBLE);
                searchBar.requestFocus();
                Utilities.showKeyboard(searchBar);
            }
        });

        View inviteButton = header.findViewById(R.id.inviteContact);

        // Only show the invite button when no domain is configured
        if(TextUtils.isEmpty(getResources().getString(R.string.domain))) {
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    routeToInvitePage();
                }
            });
        }else{
            inviteButton.setVisibility(View.GONE);
        }

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Zero or one character ends search mode: the adapter gets null, as refreshView
                // also passes, and any pending search is cancelled. From two characters on, for
                // example "ab", a search runs and its results replace the list.
                if (s.length() <= 1) {
                    showingFilteredResults = false;
                    adapter.showFilteredResults(null);
                    userSearchResults.cancelSearch();
                } else {
                    userSearchResults.search(s.toString(),
                            new UserSearchResults.UserSearchResultCallback() {
                                @Override
                                public void onResult(String error, List<UserDB> results) {
                                    // On error the list keeps whatever it showed before, and only
                                    // a log line is written.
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

        View clearSearch = header.findViewById(R.id.clearSearch);

        // Clearing the text fires onTextChanged with length 0, which leaves filtered mode and
        // cancels the search.
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.getText().clear();
            }
        });

        View cancelSearch = header.findViewById(R.id.cancelSearch);

        // Besides clearing the text, this collapses the expanded row and redraws the unfiltered
        // list.
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.getText().clear();
                showingFilteredResults = false;
                searchBarExpanded.setVisibility(View.GONE);
                refreshView();
            }
        });

        listView.addHeaderView(header, null, true);

        View footer = inflater.inflate(R.layout.footer_progress, null, false);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        // The footer is added as not selectable, so the spinner row can't be clicked.
        listView.addFooterView(footer, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user id is read from a tag the adapter puts on each row view. The search
                // header has none and opens nothing.
                String userId = (String) view.getTag(R.integer.people_view_user_id);
                if (userId != null)
                    UserProfileActivity.startInstance(getActivity(), userId);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state, including the start of a drag, hides the keyboard.
                Utilities.hideKeyboard(getView());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pages only while the full list is shown. The end is reached when the last
                // visible position meets the total, which also counts the header and footer: with
                // 40 first visible and 12 visible, 40 + 12 == 52 total triggers loadMoreUsers. The
                // collection ignores such calls while a page is loading or after the last page.
                if (!showingFilteredResults) {
                    if (visibleItemCount > 0 &&
                            firstVisibleItem + visibleItemCount == totalItemCount) {
                        collection.loadMoreUsers();
                    }
                }
            }
        });

        inviteView = rootView.findViewById(R.id.inviteView);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks so they don't reach views beneath the invite view
            }
        });

        // Invite Button
        View inviteButtonWhenNoUsers = rootView.findViewById(R.id.inviteButton);
        // The overlay's button, text and info all lead to the same invite page.
        inviteButtonWhenNoUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToInvitePage();
            }
        });
        // Invite Text
        View inviteText = rootView.findViewById(R.id.inviteText);
        inviteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToInvitePage();
            }
        });
        // Invite Info
        View inviteInfo = rootView.findViewById(R.id.inviteInfo);
        inviteInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToInvitePage();
            }
        });

        return rootView;
    }

    /**
     * Routes to the invite page when the user clicks an invite button.
     */
    private void routeToInvitePage(){
        // Nothing happens unless the account has a user with an id. That id fills INVITE_URL, and
        // WebViewActivity gets the page title and the done URL as extras.
        Account account = Account.getAccount(realm);
        UserDB user = account.db.getUser();
        boolean loggedIn = (user != null) && (user.get_id() != null);
        if (loggedIn) {
            String inviteUrl = String.format(INVITE_URL ,
                    user.get_id());
            startActivity(
                    new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("com.syvavia.eko.URL", inviteUrl)
                            .putExtra("com.syvavia.eko.TITLE", getString(R.string.register_for_eko))
                            .putExtra("com.syvavia.eko.DONE_URL", INVITE_DONE_URL));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onStart and routeToInvitePage use the realm field exactly as it is set here.
        super.onActivityCreated(savedInstanceState);

        // make sure that our activity is a RealmProvider
        if (getActivity() instanceof RealmProvider)
            realm = ((RealmProvider) getActivity()).getRealm();
    }

    @Override
    public void onStart () {
        super.onStart();

        // A new collection and adapter are built on every start, so paging begins again from the
        // first page after each stop.
        collection = new UserCollection();
        userSearchResults = new UserSearchResults(realm);
        // Register, and clear the stop flag, before setupAndLoadInitialData, because the first
        // load posts Querying at once and setFooter must see it.
        collection.queryStateEventBus.register(this);

        adapter = new PeopleAdapter(getActivity(), realm, collection);
        stopped = false;
        collection.setupAndLoadInitialData(realm);
        adapter.setIconClickListener(this);
        listView.setAdapter(adapter);

        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                refreshView();
            }
        };
        // Any Realm write, including the collection storing a page, triggers refreshView.
        realm.addChangeListener(realmChangeListener);
    }

    @Override
    public void onResume () {
        super.onResume();
        Utilities.hideKeyboard(getView());
        refreshView();
        // On resume, the overlay's visibility follows the flag the collection set from its first
        // page.
        inviteView.setVisibility(ContactsManager.getNetworkHasNoOtherUsers() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop () {
        super.onStop();
        // Unregisters before the collection is cleaned up and the listener removed; stopped is set
        // last, after which setFooter and refreshView stop acting.
        collection.queryStateEventBus.unregister(this);
        collection.cleanUp();
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
        stopped = true;
    }

    /**
     * Named for EventBus main-thread delivery, so query-state events posted by the collection
     * reach setFooter on the UI thread.
     */
    public void onEventMainThread(QueryState value) {
        setFooter(value);
    }

    /**
     * The spinner shows only for Querying. The overlay shows only for NoItems when ContactsManager
     * also reports no other users, so NotQuerying and NoMoreOldItems hide both.
     */
    public void setFooter(QueryState queryState) {
        if (!stopped) {
            progressBar.setVisibility(queryState == QueryState.Querying ? View.VISIBLE : View.GONE);
            boolean shouldPresent = ContactsManager.getNetworkHasNoOtherUsers();
            inviteView.setVisibility(queryState == QueryState.NoItems && shouldPresent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hands the redraw to Utilities.runOnUIThread, passing null to the adapter, the same value the
     * search watcher passes when it leaves search mode.
     */
    public void refreshView() {
        if (!stopped && !showingFilteredResults) {
            Utilities.runOnUIThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    adapter.showFilteredResults(null);
                }
            });
        }
    }

    @Override
    public void onIconClick(String userId) {
        // Empty ids are ignored. After the toggle, a failure while started shows an error dialog.
        // A success, or a failure after onStop, ends search mode and calls refreshView, which does
        // nothing once stopped.
        if (!TextUtils.isEmpty(userId)) {
            ContactsManager.toggleContact(userId, new CallbackWithError() {
                @Override
                public void run(boolean success, String errorMessage) {
                    if (!success && !stopped) {
                        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(errorMessage);
                        fragment.show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");
                    } else {
                        showingFilteredResults = false;
                        refreshView();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTabReselect() {
        // Scrolls back to the top, where the search header sits.
        listView.smoothScrollToPosition(0);
        return false; // false. Because it is not consuming.
    }

    @Override
    public void onTabSelect() {
        // Reports the screen to analytics under SCREEN_LABEL each time the tab is chosen.
        Analytics.getInstance().sendScreen(SCREEN_LABEL);
    }
}
