/*
 * Shows a four-page swipeable onboarding pager, with a dot strip that follows the current page and
 * a button that advances it. onCreate wires the adapter, the strip and the listeners. The button
 * calls advancePager, which moves one page forward or, on the last page, opens HomeActivity and
 * stores a true flag under SHARED_PREF_ALREADY_SHOWED_TUTORIAL. The page-change listener swaps the
 * button label so the last page reads get_started instead of next. TutorialPageAdapter builds each
 * page as a TutorialFragment whose arguments name its text and image resources.
 */
package com.syvavia.Login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvavia.Collections.GroupCollection;
import com.syvavia.Home.HomeActivity;
import com.syvavia.eko.R;
import com.syvavia.eko.Views.DotProgressStrip;

public class TutorialActivity extends Activity {

    private static final String TAG = "TUTORIAL_ACTIVITY";

    private TutorialPageAdapter pageAdapter;
    private ViewPager pager;

    /**
     * Public key written as true into the private Eko.sharedPreferences file when the user taps
     * the button on the last page.
     */
    public static final String SHARED_PREF_ALREADY_SHOWED_TUTORIAL = "com.syvavia.eko.show_tutorial";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GroupCollection.getAllHomeGroups();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // The adapter gets the activity's FragmentManager, the same one its getItem searches for
        // pages that are already attached.
        pageAdapter = new TutorialPageAdapter(getFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(pageAdapter);

        DotProgressStrip dotProgressStrip = (DotProgressStrip) findViewById(R.id.dotProgressStrip);
        // The strip is bound to the pager so it follows the current page, and the page-change
        // events below are registered on the strip rather than directly on the pager.
        dotProgressStrip.setViewPager(pager);
        pager.setCurrentItem(0);

        final TextView nextButton = (TextView) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advancePager();
            }
        });

        dotProgressStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // With getCount() of 4, selecting index 3 shows get_started, and going back to 0,
                // 1 or 2 restores next.
                if(i == pageAdapter.getCount() - 1)
                    nextButton.setText(R.string.get_started);
                else
                    nextButton.setText(R.string.next);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Branches on the pager's current index. On index getCount()-1 (3 of 0..3) it starts
     * HomeActivity and writes the flag synchronously with commit(). Otherwise it moves to index+1,
     * so one tap never skips a page.
     */
    private void advancePager() {
        if(pager.getCurrentItem() == pageAdapter.getCount() - 1) {

            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);

            getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE)
            .edit().putBoolean(SHARED_PREF_ALREADY_SHOWED_TUTORIAL, true).commit();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /**
     * Maps page indexes 0..3 to preconfigured TutorialFragments. The index constants are the
     * switch cases in createFragment, and COUNT fixes the page total reported to the pager and the
     * strip.
     */
    private class TutorialPageAdapter extends FragmentPagerAdapter {
        private static final int EDIT_MESSAGES = 0;
        private static final int FIND_COWORKERS = 1;
        private static final int BUILD_TEAMS = 2;
        private static final int SEARCH_MESSAGES = 3;

        private static final int COUNT = 4;

        FragmentManager fragmentManager;


        public TutorialPageAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Looks for a fragment the FragmentManager already holds under the tag format
         * FragmentPagerAdapter uses for its pages, so a restored page is reused. A new fragment is
         * created only when none is found.
         */
        @Override
        public Fragment getItem(int position) {

            String name = makeFragmentName(R.id.pager, position);

            Fragment f = fragmentManager.findFragmentByTag(name);
            if (f == null) {
                f = createFragment(position);
            }

            return f;
        }

        /**
         * Each case builds a TutorialFragment with a title, a subtitle and two or three drawable
         * ids. Only EDIT_MESSAGES passes a third layer, so on the other pages layer2 reads as 0
         * and TutorialFragment skips it. A position outside 0..3 matches no case and returns null.
         */
        public Fragment createFragment(int position) {
            Fragment result = null;
            Bundle args;

            switch(position) {
                case EDIT_MESSAGES:
                    result = new TutorialFragment();
                    args = new Bundle();
                    args.putInt(TutorialFragment.INTENT_EXTRA_TITLE_RES_ID, R.string.edit_and_delete_messages);
                    args.putInt(TutorialFragment.INTENT_EXTRA_SUBTITLE_RES_ID, R.string.no_more_autocorrect);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_0_RES_ID, R.drawable.onboarding1_layer0);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_1_RES_ID, R.drawable.onboarding1_layer1);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_2_RES_ID, R.drawable.onboarding1_layer2);
                    result.setArguments(args);
                    break;
                case FIND_COWORKERS:
                    result = new TutorialFragment();
                    args = new Bundle();
                    args.putInt(TutorialFragment.INTENT_EXTRA_TITLE_RES_ID, R.string.find_coworkers);
                    args.putInt(TutorialFragment.INTENT_EXTRA_SUBTITLE_RES_ID, R.string.no_phone_numbers);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_0_RES_ID, R.drawable.onboarding2_layer0);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_1_RES_ID, R.drawable.onboarding2_layer1);
                    result.setArguments(args);
                    break;
                case BUILD_TEAMS:
                    result = new TutorialFragment();
                    args = new Bundle();
                    args.putInt(TutorialFragment.INTENT_EXTRA_TITLE_RES_ID, R.string.build_teams);
                    args.putInt(TutorialFragment.INTENT_EXTRA_SUBTITLE_RES_ID, R.string.no_matter_how);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_0_RES_ID, R.drawable.onboarding3_layer0);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_1_RES_ID, R.drawable.onboarding3_layer1);
                    result.setArguments(args);
                    break;
                case SEARCH_MESSAGES:
                    result = new TutorialFragment();
                    args = new Bundle();
                    args.putInt(TutorialFragment.INTENT_EXTRA_TITLE_RES_ID, R.string.search_messages);
                    args.putInt(TutorialFragment.INTENT_EXTRA_SUBTITLE_RES_ID, R.string.find_what);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_0_RES_ID, R.drawable.onboarding4_layer0);
                    args.putInt(TutorialFragment.INTENT_EXTRA_LAYER_1_RES_ID, R.drawable.onboarding4_layer1);
                    result.setArguments(args);
                    break;
            }

            return result;
        }

        /**
         * For example, index 2 gives "android:switcher:" followed by the pager's view id, a colon
         * and 2.
         */
        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }

        @Override
        public int getCount() {
            return COUNT;
        }
    }
}
