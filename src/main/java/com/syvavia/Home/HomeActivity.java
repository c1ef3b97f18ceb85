/*
 * Hosts the four main tabs in a ViewPager, with a row of tab buttons built from TAB_TITLES whose
 * selected state follows the page. The shown tab's fragment is found by the tag
 * FragmentPagerAdapter gives it. It is offered tab selection, reselection and Back through the
 * three listener interfaces. Each start reloads contacts from the server.
 */
package com.syvavia.Home;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvavia.App.AccountManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.People.ContactsManager;
import com.syvavia.People.PeopleFragment;
import com.syvavia.PublicGroups.NetworkFragment;
import com.syvavia.Settings.SettingFragment;
import com.syvavia.eko.Fragments.ConnectionStatusFragment;
import com.syvavia.eko.R;

import io.realm.Realm;

/**
 * The main screen: the Home, Network, People and Settings tabs in a pager, under the connection
 * banner. It owns one Realm for its whole life, which the tabs share.
 */
public class HomeActivity extends AppCompatActivity implements RealmProvider {

    public interface OnBackPressedListener {
        /**
         * Returns true when the tab has used Back itself, so the activity does not go back.
         */
        boolean onBackPressed();
    }

    public interface OnTabReselectListener {
        boolean onTabReselect();
    }

    public interface OnTabSelectedListener {
        void onTabSelect();
    }

    private static final int[] TAB_TITLES = {R.string.tab_home, R.string.tab_network, R.string.tab_people, R.string.tab_settings};

    private Realm realm;
    private ViewPager pager;
    private ViewGroup tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Realm is opened before super.onCreate, which may recreate the tab fragments, so a
        // fragment that calls getRealm while it is being restored already finds it.
        realm = RealmLogger.getRealmInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After a recreation the fragment manager restores the banner fragment, so adding it again
        // would show it twice.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.connectionStatus, new ConnectionStatusFragment()).commit();
        }

        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 keeps all four tabs alive, so each tab keeps its state and its fragment can
        // still be found by tag.
        pager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new HomeFragment();
                    case 1: return new NetworkFragment();
                    case 2: return new PeopleFragment();
                    // Any position past 2 gives Settings. getCount keeps positions between 0 and
                    // 3.
                    default: return new SettingFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                Fragment fragment = currentFragment();
                if (fragment instanceof OnTabSelectedListener) ((OnTabSelectedListener) fragment).onTabSelect();
            }
        });

        tabs = (ViewGroup) findViewById(R.id.tabs);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int position = i;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.home_tab, tabs, false);
            tab.setText(TAB_TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = currentFragment();
                    // Tapping another tab changes the page, which fires onPageSelected. Tapping
                    // the tab already shown goes to the fragment instead.
                    if (pager.getCurrentItem() != position) {
                        pager.setCurrentItem(position);
                    } else if (fragment instanceof OnTabReselectListener) {
                        ((OnTabReselectListener) fragment).onTabReselect();
                    }
                }
            });
            tabs.addView(tab);
        }
        // Marks the first tab here, because onPageSelected does not run for the page shown at
        // start.
        selectTab(pager.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // favourites may have changed elsewhere
        new ContactsManager().loadAllContactsFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
        // Signed out: the tabs no longer show the account, so its data can go.
        if (AccountManager.getInstance().getToken() == null) AccountManager.getInstance().clearData();
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    // The current tab may handle Back first, e.g. to close its search.
    @Override
    public void onBackPressed() {
        Fragment fragment = currentFragment();
        if (!(fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).onBackPressed())) {
            super.onBackPressed();
        }
    }

    private Fragment currentFragment() {
        // FragmentPagerAdapter tags each fragment with "android:switcher:", the pager id and the
        // item id, which here is the position. The lookup gives null before that page's fragment
        // has been added.
        return getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setSelected(i == position);
    }
}
