/*
 * Shows the network's public groups as a list, with a cover-photo header and a status footer.
 * onViewCreated adds the header and footer before any adapter is set. onStart uses the Realm taken
 * in onActivityCreated to fill the header from the account's network record. It then builds a
 * GroupCollection flagged for public groups, wires it to a PublicGroupViewAdapter, starts the load
 * and registers a Realm change listener. Both the collection's query-state callback and every
 * Realm change end in setFooter, which shows either a spinner or a tutorial message while the list
 * is empty. onStop removes the listener and cleans up the collection, so each start builds fresh
 * ones.
 */
package com.syvavia.PublicGroups;

import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.App.Analytics;
import com.syvavia.App.Eko;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupCollection;
import com.syvavia.Commendation.LeaderboardActivity;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Home.RealmProvider;
import com.syvavia.Models.Account;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.NetworkDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DefaultPlaceholder;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Utils.WindowSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class NetworkFragment extends ListFragment
        implements HomeActivity.OnTabReselectListener,
        HomeActivity.OnTabSelectedListener,
        GroupCollection.GroupCollectionQueryStateDelegate
{

    /**
     * Replaced on every onStart and cleaned up in onStop; onTabSelect and setFooter dereference
     * it, so they rely on onStart having run first.
     */
    private GroupCollection collection;
    /**
     * Set only when the host activity is a RealmProvider, yet onStart uses it without a null
     * check.
     */
    private Realm realm;
    private ImageView coverPhoto;
    private View gradient;
    private RealmChangeListener realmChangeListener;

    /**
     * The query state and group count last drawn by setFooter, kept so that repeated calls with
     * nothing new skip the view updates.
     */
    private QueryState lastQueryState = QueryState.NotQuerying;
    private volatile int lastGroupCount;
    private ProgressBar footerProgressBar;
    private View footerTutorial;

    private final static String SCREEN_LABEL = "Network";
    private final static String TAG = "NETWORK_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clear the adapter before the header and footer views are added
        setListAdapter(null);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View header = layoutInflater.inflate(R.layout.header_network, null, false);
        coverPhoto = (ImageView) header.findViewById(R.id.coverPhoto);
        // Sets the cover height from the window size before the header is added to the list.
        coverPhoto.getLayoutParams().height = WindowSize.getCoverPhotoHeight(getActivity());
        gradient = header.findViewById(R.id.gradient);
        // The header is added as not selectable, so tapping it fires no list click, but it still
        // takes list position 0.
        getListView().addHeaderView(header, null, false);

        // The leaderboard entry is made visible and clickable only when Eko.COMMEND is set.
        if (Eko.COMMEND) {
            View leaderboard = header.findViewById(R.id.leaderboard);
            leaderboard.setVisibility(View.VISIBLE);
            leaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LeaderboardActivity.class);
                    startActivity(intent);
                }
            });
        }

        // The list is passed as parent only for layout params; attachToRoot is false because
        // addFooterView does the attaching.
        View footer = layoutInflater.inflate(R.layout.footer_home, getListView(), false);
        footerProgressBar = (ProgressBar) footer.findViewById(R.id.progressBarFooter);
        footerTutorial = footer.findViewById(R.id.tutorial);
        TextView title = (TextView) footer.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        TextView subtitle = (TextView) footer.findViewById(R.id.subtitle);
        subtitle.setText(R.string.public_groups_message);
        getListView().addFooterView(footer, null, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With any other host activity, realm stays null.
        if (getActivity() instanceof RealmProvider)
            realm = ((RealmProvider) getActivity()).getRealm();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the account has no network record, the header keeps the image from its layout.
        NetworkDB networkDB = Account.getAccount(realm).db.getNetwork();
        if (networkDB != null)
            setNetworkData(networkDB);

        collection = new GroupCollection();
        collection.setQueryStateDelegate(this);
        PublicGroupViewAdapter groupViewAdapter = new PublicGroupViewAdapter(getActivity(), collection);
        groupViewAdapter.setRealm(realm);
        setListAdapter(groupViewAdapter);
        // The flag is set before setupAndLoadInitialData, so the first load already sees it.
        collection.publicGroups = true;
        collection.setupAndLoadInitialData(realm);

        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                setFooter(QueryState.NotQuerying);
            }
        };
        realm.addChangeListener(realmChangeListener);
        // Called once right away so the footer matches the current group count without waiting for
        // the first Realm change.
        realmChangeListener.onChange();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.hideKeyboard(getView());
    }

    //*****************
    // CleanUp
    //*****************

    @Override
    public void onStop() {
        super.onStop();
        // The listener is removed before the collection is cleaned up; onStart registers a new one
        // on the next start.
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
        collection.cleanUp();
    }


    private void setNetworkData(NetworkDB networkDB) {
        // An empty or null cover URL shows the stretched placeholder with the gradient at once.
        // With a URL, the gradient is shown only after the image finishes loading.
        if (TextUtils.isEmpty(networkDB.getCover_photo())) {
            coverPhoto.setImageDrawable(DefaultPlaceholder.getCoverPhoto(getActivity()));
            coverPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            gradient.setVisibility(View.VISIBLE);
        }
        else {
            ImageLoader.getInstance().displayImage(networkDB.getCover_photo(),
                    coverPhoto,
                    DisplayOptions.coverPhotoOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Only a completed load reveals the gradient; a failed or cancelled
                            // load leaves its visibility unchanged.
                            gradient.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        // l.getAdapter() is the list's header-aware adapter, so pos already counts the header row.
        // Because header and footer are not selectable, clicks reach here only from group rows.
        GroupDB groupDB = (GroupDB) l.getAdapter().getItem(pos);
        String groupID = groupDB.get_id();
        // Rows without an id open nothing.
        if (groupID != null) {
            Intent intent = new Intent(getActivity(), GroupActivity.class);
            intent.putExtra("com.syvavia.eko.GROUP_ID", groupID);
            startActivity(intent);
        }
    }

    //*****************
    // Tab Select
    //*****************


    @Override
    public boolean onTabReselect() {
        // Scrolls back to the top, where the cover header sits.
        getListView().smoothScrollToPosition(0);
        return false;
    }
    @Override
    public void onTabSelect() {
        Analytics.getInstance().sendScreen(SCREEN_LABEL);
        // Asks the collection for groups again each time the tab is selected.
        collection.getGroups();
    }




    //*****************
    // Data Source
    //*****************
    private void setFooter(QueryState state) {
        // Redraws only when the state or the group count differs from the last call. Example:
        // NotQuerying with 0 groups shows the tutorial; a later Realm change with 5 groups changes
        // the count, so the tutorial is hidden.
        if (lastQueryState != state || lastGroupCount != collection.groupCount() ) {
            boolean shouldShow = collection.groupCount() == 0;
            switch (state) {
                case Querying:
                    // The spinner appears only while querying an empty list, so loading into a
                    // list that already has rows shows no footer spinner.
                    footerProgressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    footerTutorial.setVisibility(View.GONE);
                    break;
                // A failed query is drawn the same way as an idle one: no spinner, and the
                // tutorial only when empty.
                case NotQuerying:
                case Failed:
                    footerProgressBar.setVisibility(View.GONE);
                    footerTutorial.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    break;
            }
            lastQueryState = state;
            lastGroupCount = collection.groupCount();
        }
    }

    @Override
    public void setQueryState(QueryState state) {
        // Callback from the collection, registered in onStart through setQueryStateDelegate.
        setFooter(state);
    }
}
