/*
 * Fetches a user's commendation scores from the server once the auth bus reports a server
 * connection, then builds a tabbed pager with one UserCommendationsFragment per JSON object in the
 * reply. Until that reply arrives, the pager and the tab strip stay hidden behind an empty
 * adapter, and the progress bar shows while the request runs. The queried flag allows one request
 * at a time. It is cleared only on error, so a later AuthStateServer event retries after a failure
 * but not after a success. The realm opened in onCreate is closed in onDestroy.
 */
package com.syvavia.Commendation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.R;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.PagerSlidingTabStrip;

/**
 * Shows a user's commendation scores with one tab per entry of the server reply. The user comes
 * from the "com.syvavia.eko.USER_ID" intent extra, which is also passed on to each page.
 */
public class UserCommendationsActivity extends AppCompatActivity {

    private static final String TAG = UserCommendationsActivity.class.getSimpleName();

    ViewPager pager;

    PagerSlidingTabStrip tabs;

    ProgressBar progressBar;

    Realm realm;

    /**
     * Set when the score request is sent and cleared only in the error callback.
     */
    boolean queried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_commendations);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        pager = (ViewPager) findViewById(R.id.pager);
        // The first adapter has no page data, so its count is 0 and the strip can bind before any
        // data exists; setAdapter later swaps in a filled one.
        pager.setAdapter(new CommendationPagerAdapter(getFragmentManager()));
        tabs.setViewPager(pager);
        tabs.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        final int paddingXSmall = (int) getResources().getDimension(R.dimen.padding_xsmall);
        final int onedp = (int) getResources().getDimension(R.dimen.padding_one_dp);
        // The indicator is one dp shorter than padding_xsmall, and that one dp is the underline's
        // height.
        tabs.setIndicatorHeight(paddingXSmall - onedp);
        tabs.setUnderlineHeight(onedp);
        tabs.setTabBackground(R.color.Transparent);
        tabs.setUnderlineColorResource(R.color.VeryLightGray);
        tabs.setDividerColorResource(R.color.VeryLightGray);
        tabs.setIndicatorColorResource(R.color.AppPrimaryColor);
        pager.setCurrentItem(0);

        realm = RealmLogger.getRealmInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus subscription lasts only from onResume to onPause, so the score request starts
        // only after the activity has resumed.
        AuthStateEventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AuthStateEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
    }

    /**
     * Runs for each posted AuthState. Only AuthStateServer, with no request sent or pending, sends
     * commendation.getScoreForUser, and it passes the USER_ID extra as the single parameter.
     */
    public void onEventMainThread(AuthState state) {

        if (state == AuthState.AuthStateServer && !queried) {
            queried = true;

            progressBar.setVisibility(View.VISIBLE);

            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("commendation.getScoreForUser", getIntent().getStringExtra("com.syvavia.eko.USER_ID"), new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String errorMessage) {
                    progressBar.setVisibility(View.GONE);
                    // Clearing the flag lets the next AuthStateServer event send the request
                    // again.
                    queried = false;
                }

                @Override
                public void result(Object result) {

                    progressBar.setVisibility(View.GONE);
                    // A reply that is not an array only hides the progress bar: the pager and tabs
                    // stay hidden, and queried stays true, so no new request is made.
                    if (result instanceof  JSONArray) {
                        processCommendationData((JSONArray) result);
                    }
                }
            });
        }
    }

    /**
     * Copies each array element into a page slot. optJSONObject gives null for an element that is
     * not an object, so [{"title":"Week"}, 5] yields two slots, the second null.
     */
    private void processCommendationData(JSONArray result) {
        JSONObject[] pageData = new JSONObject[result.length()];
        for (int i = 0; i < result.length(); i++) {
            pageData[i] = result.optJSONObject(i);
        }
        setAdapter(pageData);

        progressBar.setVisibility(View.GONE);
        tabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    public void setAdapter(JSONObject[] pageData) {
        // A new adapter replaces the old one rather than updating it. Rebinding the strip makes it
        // read the new count and titles.
        CommendationPagerAdapter adapter = new CommendationPagerAdapter(getFragmentManager(), pageData);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    /**
     * Serves one UserCommendationsFragment per pageData entry; a null pageData means no pages.
     */
    private class CommendationPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        private JSONObject[] pageData;

        public CommendationPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public CommendationPagerAdapter(FragmentManager fm, JSONObject[] pageData) {
            super(fm);
            fragmentManager = fm;
            this.pageData = pageData;
        }

        @Override
        public Fragment getItem(int position) {
            // Looks for a fragment already registered under the tag this pager uses for the
            // position, and creates one only when none is found.
            String name = makeFragmentName(R.id.pager, position);
            Fragment f = this.fragmentManager.findFragmentByTag(name);
            if (f == null) {
                f = createFragment(position);
            }
            return f;
        }

        private Fragment createFragment(int position) {

            UserCommendationsFragment fragment = new UserCommendationsFragment();
            // An adapter built without page data gives its fragments no arguments; its count is 0
            // in that case.
            if (pageData != null) {
                Bundle bundle = new Bundle();
                // The page's JSON travels as a string and is parsed back in the fragment's
                // onCreate. The user id is forwarded so the fragment can request that user's list.
                bundle.putString(UserCommendationsFragment.INTENT_EXTRA_COMMENDATION_DATA, pageData[position].toString());
                bundle.putString("com.syvavia.eko.USER_ID", getIntent().getStringExtra("com.syvavia.eko.USER_ID"));

                fragment.setArguments(bundle);
            }
            return fragment;

        }

        /*
         * Tag under which the pager adapter registers the fragment
         * for the given position.
         */
        private String makeFragmentName(int viewId, int index) {
            // For a view id of 7 and index 2, this returns "android:switcher:7:2".
            return "android:switcher:" + viewId + ":" + index;
        }

        @Override
        public int getCount() {
            return pageData != null ? pageData.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // optString returns "" when an entry has no "title" key.
            return pageData == null ? "" : pageData[position].optString("title");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home item is the toolbar's back arrow set in onCreate, and it behaves like the
            // back button.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
