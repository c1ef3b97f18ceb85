/*
 * Tests for the leaderboard and for a user's commendations screen, each against a freshly started
 * test server. The signUp helper returns the new account's user id, and commend sends thumbs up
 * through the app's stream. The tests build a score situation, open the screen, wait on
 * asynchronous loading, then check rows, started intents, fragments and reused row views.
 */
package com.syvavia.Commendation;

import static com.syvavia.TestServer.call;
import static com.syvavia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.App.AppManager;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.CommendationDB;
import com.syvavia.TestServer;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.WebViewActivity;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommendationScreensTest {

    /**
     * Opens a Realm only to read the signed-up account's user id and closes it again, so callers
     * keep no Realm open.
     */
    private static String signUp(String name) {
        TestServer.signUp(name);
        Realm realm = RealmLogger.getRealmInstance();
        String id = Account.getAccount(realm).db.getUser().get_id();
        RealmLogger.closeRealm(realm);
        return id;
    }

    /** count thumbs up to the user, sent without waiting; the last one waits for the server. */
    private static void commend(String uid, int count, String message) throws Exception {
        JSONObject commendation = new JSONObject().put("toUserId", uid).put("sticker", "commend/caring").put("type", "caring").put("message", message);
        // The loop starts at 1, so count - 1 calls go out unanswered and the call below is the
        // last. With count 60 that is 59 unanswered calls and one awaited one; count 1 sends only
        // the awaited call.
        for (int i = 1; i < count; i++) {
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("commendation.create", commendation, null);
        }
        call("commendation.create", commendation);
    }

    // J9: the leaderboard shows the ranks in tiers split by dividers; a row opens the profile; Rewards opens the redeem page of my thumbs up
    @Test
    public void leaderboardTiersAndRewards() throws Exception {
        TestServer.start();
        String[] top = {signUp("Lea"), signUp("Leb"), signUp("Lec"), signUp("Led")};
        // Fan signs up last, so every commendation below is sent by Fan and Fan receives none.
        String me = signUp("Fan");
        // The first three users get 60 each and the fourth 59, so the three tie at rank 1 and the
        // fourth comes next with rank 4.
        for (int i = 0; i < 4; i++) commend(top[i], i < 3 ? 60 : 59, null);

        ActivityController<LeaderboardActivity> screen = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        LeaderboardActivity activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // More than five rows means both tiers and the divider between them have loaded.
        waitFor(() -> list.getCount() > 5);
        for (int i = 1; i <= 3; i++) {
            assertEquals(1, ((JSONObject) list.getItemAtPosition(i)).getInt("rank"));
        }
        // Position 4 holds no item: it is the divider between the rank-1 tier and the next one.
        assertNull(list.getItemAtPosition(4));
        JSONObject fourth = (JSONObject) list.getItemAtPosition(5);
        assertEquals(top[3], fourth.getJSONObject("user").getString("_id"));
        assertEquals(4, fourth.getInt("rank"));
        assertEquals(59, fourth.getInt("score"));

        // Clicking the fourth user's row must open that user's profile with their id.
        list.performItemClick(null, 5, 5);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(top[3], profile.getStringExtra("com.syvavia.eko.USER_ID"));

        shadowOf(activity).clickMenuItem(R.id.rewards);
        Intent rewards = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rewards.getComponent().getClassName());
        // The rewards URL carries the signed-in user's id (Fan's) and v=1.
        assertEquals(CustomNetworkValues.HTTPServerHost() + "/commendation/redeem?id=" + me + "&v=1", rewards.getStringExtra("com.syvavia.eko.URL"));
        // The page is fetched from the test server itself. Fan received no thumbs up, hence ", 0
        // received:".
        try (InputStream in = new URL(rewards.getStringExtra("com.syvavia.eko.URL")).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Thumbs up of Fan Tester") && page.contains(", 0 received:"));
        }
        screen.pause().stop().destroy();
    }

    // J38: a user's thumbs up: one tab per score page, the page's counts and list, a row opens its detail
    @Test
    public void scoreTabsListAndDetail() throws Exception {
        TestServer.start();
        String cara = signUp("Cara");
        signUp("Giver");
        // One commendation of type caring, so the page's caring count should read 1.
        commend(cara, 1, "Thanks for the cover");

        ActivityController<UserCommendationsActivity> screen = Robolectric.buildActivity(UserCommendationsActivity.class,
                new Intent().putExtra("com.syvavia.eko.USER_ID", cara)).setup();
        UserCommendationsActivity activity = screen.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("All time", pager.getAdapter().getPageTitle(1).toString());
        // The tag "android:switcher:<pager id>:<position>" is how the pager's fragment adapter
        // tags its pages, here page 0.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null);
        android.view.View page = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        assertEquals("1", ((TextView) page.findViewById(R.id.caringScore)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.listView);
        // The single commendation gives a list count of two; its row is at position 1.
        waitFor(() -> list.getCount() == 2);

        list.performItemClick(null, 1, 1);
        // The detail dialog is found by the package prefix plus the dialog class's simple name,
        // and it must show the commendation's message.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("com.syvavia.eko" + CommendationDetailDialogFragment.class.getSimpleName()) != null);
        DialogFragment detail = (DialogFragment) activity.getFragmentManager().findFragmentByTag("com.syvavia.eko" + CommendationDetailDialogFragment.class.getSimpleName());
        assertEquals("Thanks for the cover", ((TextView) detail.getDialog().findViewById(R.id.message)).getText().toString());
        screen.pause().stop().destroy();
    }

    // J38: a row reused for a thumbs up of a type with no sticker of its own shows that type, not the last row's
    @Test
    public void otherTypeInAReusedRow() throws Exception {
        TestServer.start();
        String cara = signUp("Cara");
        signUp("Giver");
        commend(cara, 1, "Thanks");
        // This second thumbs up has type helpful but reuses the caring sticker, which is the case
        // under test.
        call("commendation.create", new JSONObject().put("toUserId", cara).put("sticker", "commend/caring").put("type", "helpful").put("message", "Kind"));

        ActivityController<UserCommendationsActivity> screen = Robolectric.buildActivity(UserCommendationsActivity.class,
                new Intent().putExtra("com.syvavia.eko.USER_ID", cara)).setup();
        waitFor(() -> screen.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null);
        ListView list = (ListView) screen.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        // The two commendations can come back in either order, so the helpful row's position is
        // found first. For example, if helpful is at 1, the other is at 3 - 1 = 2.
        int helpful = "helpful".equals(((CommendationDB) list.getItemAtPosition(1)).getType()) ? 1 : 2;
        // The other row's view is built first and then passed as convertView for the helpful row,
        // so any category text left from the earlier row would show up in the check.
        android.view.View row = list.getAdapter().getView(3 - helpful, null, list);
        row = list.getAdapter().getView(helpful, row, list);
        assertEquals("helpful", ((TextView) row.findViewById(R.id.category)).getText().toString());
        screen.pause().stop().destroy();
    }
}
