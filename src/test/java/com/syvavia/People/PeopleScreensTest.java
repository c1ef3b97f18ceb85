/*
 * Robolectric tests for the People tab of Home, the user profile and the invite web page, run
 * against the test server. start builds each activity and records its controller in screens so
 * that close can destroy them all. peopleTab opens Home, switches to the third tab and keeps its
 * fragment view in tab, where the tests find the search and invite views. It then waits for the
 * list to fill. Most tests call signUp twice, so the second account is the one signed in and sees
 * the first among the people.
 */
package com.syvavia.People;

import static com.syvavia.TestServer.call;
import static com.syvavia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.App.AppManager;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.RealmLogger;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Models.Account;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.TestServer;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.ImageViewerActivity;
import com.syvavia.eko.Activities.WebViewActivity;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    private Realm realm;
    /**
     * Controllers are kept in start order, so screens.get(0) is Home in the tests that open the
     * tab first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private View tab;

    @Before
    public void open() {
        TestServer.start();
        realm = RealmLogger.getRealmInstance();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }

    private String myId() {
        // Reads the signed-in user's id. Called right after a signUp, it captures that account
        // before the next signUp replaces it.
        return Account.getAccount(realm).db.getUser().get_id();
    }

    /** The People tab of Home, once its first page is in. */
    private StickyListHeadersListView peopleTab() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds the fragment at position 2.
        tab = home.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        StickyListHeadersListView list = (StickyListHeadersListView) tab.findViewById(R.id.listView);
        // Both counts are needed: getCount grows when the data arrives, while getChildCount grows
        // only once rows are laid out.
        waitFor(() -> list.getCount() > 2 && list.getChildCount() > 2);
        return list;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    // J10, J12: the network's people come 50 a page, the next page on reaching the end; a row's star makes a favourite
    @Test
    public void networkPeoplePagedAndFavourite() throws Exception {
        // more people than a page, registered on the app's own connection before it signs up
        for (int i = 0; i < 55; i++) {
            // The 55 accounts exceed one page of 50, so a second page exists. The callback is null
            // because nothing waits on these replies.
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("account.register", new JSONObject()
                    .put("email", "many" + i + "." + System.nanoTime() + "@example.com").put("password", "secret1").put("firstname", "Many"), null);
        }
        TestServer.signUp("Zoe");
        StickyListHeadersListView list = peopleTab();
        // One page of 50 people plus two rows that are not people, the search header at position 0
        // being one.
        assertEquals(50 + 2, list.getCount());
        ViewGroup first = (ViewGroup) list.getChildAt(1);
        // The person's row is the last child of the list child. Its tag holds the user id that the
        // star acts on.
        View row = first.getChildAt(first.getChildCount() - 1);
        String other = ((UserDB) list.getItemAtPosition(1)).get_id();
        assertEquals(other, row.getTag(R.integer.people_view_user_id));
        row.findViewById(R.id.iconImageContainer).performClick();
        // Starring adds the person once more, 1 + 50 + 2 = 53.
        waitFor(() -> list.getCount() == 1 + 50 + 2);
        assertEquals(other, ((JSONArray) call("user.getContacts", new Object[0])).getJSONObject(0).getString("_id"));

        // Scrolling to near the end is what asks for the next page, so the count must pass 53.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getCount() > 1 + 50 + 2);
    }

    // J11: two letters or more in the search bar list only the people who match; Cancel brings the full list back;
    // the search header is no person
    @Test
    public void searchPeople() {
        // The name gets up to five digits of nanoTime, making it most likely unique among the
        // server's users, so the search should match just that account.
        String prefix = "Zed" + System.nanoTime() % 100000;
        TestServer.signUp(prefix);
        String found = myId();
        TestServer.signUp("Seeker");
        StickyListHeadersListView list = peopleTab();
        tab.findViewById(R.id.searchBarAndInviteButton).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.searchBarExpanded).getVisibility());
        ((EditText) tab.findViewById(R.id.searchBar)).setText(prefix.toLowerCase());
        waitFor(() -> list.getCount() == 3 && found.equals(((UserDB) list.getItemAtPosition(1)).get_id()));

        tab.findViewById(R.id.cancelSearch).performClick();
        waitFor(() -> list.getCount() > 3);
        assertEquals(View.GONE, tab.findViewById(R.id.searchBarExpanded).getVisibility());
        View header = list.getChildAt(0); // a tap on the search header beside its buttons opens no profile
        ((ListView) header.getParent()).performItemClick(header, 0, 0);
        assertNull(shadowOf(screens.get(0).get()).getNextStartedActivity());
    }

    // J11: a search of two words lists only the people who match both
    @Test
    public void searchPeopleByTwoWords() {
        String prefix = "Zed" + System.nanoTime() % 100000;
        TestServer.signUp(prefix);
        String found = myId();
        TestServer.signUp("Seeker");
        StickyListHeadersListView list = peopleTab();
        tab.findViewById(R.id.searchBarAndInviteButton).performClick();
        ((EditText) tab.findViewById(R.id.searchBar)).setText(prefix.toLowerCase() + " tester");
        waitFor(() -> list.getCount() == 3 && found.equals(((UserDB) list.getItemAtPosition(1)).get_id()));
    }

    // J13: Invite opens the server's invite page with my id; the screen closes when the done page starts
    @Test
    public void inviteCoworkers() throws Exception {
        TestServer.signUp("Ivy");
        peopleTab();
        tab.findViewById(R.id.inviteContact).performClick();
        // Invite starts an activity from Home, carrying the invite URL as an extra.
        Intent invite = shadowOf(screens.get(0).get()).getNextStartedActivity();
        String url = invite.getStringExtra("com.syvavia.eko.URL");
        assertEquals(CustomNetworkValues.HTTPServerHost() + "/invite?id=" + myId(), url);
        // Fetches the page over HTTP from the test server to check that its form posts to
        // /invite/done.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("action=\"/invite/done\" method=\"post\""));
        }

        WebViewActivity web = start(WebViewActivity.class, invite);
        WebView page = (WebView) web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // onPageStarted is called on the client directly to stand for navigation. The invite page
        // itself leaves the screen open, and only the done page finishes it.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        assertFalse(web.isFinishing());
        shadowOf(page).getWebViewClient().onPageStarted(page, CustomNetworkValues.HTTPServerHost() + "/invite/done", null);
        assertTrue(web.isFinishing());
    }

    // J14, J12, J15: a profile known only to the server is filled from it (a signed-up user has joined); the avatar
    // opens full screen; the star makes a favourite and takes it back; Message opens a one-to-one group named after
    // the other member, the same one each time
    @Test
    public void profileFavouriteAndMessage() throws Exception {
        TestServer.signUp("Pat");
        final String pat = myId();
        String avatar = CustomNetworkValues.HTTPServerHost() + "/files/pat";
        call("account.update", new JSONObject().put("avatar", avatar).put("position", "Designer"));
        TestServer.signUp("Viewer");
        // Deleting Pat from the local realm forces the profile to fetch the user from the server.
        realm.executeTransaction(r -> User.findById(r, pat).removeFromRealm());

        UserProfileActivity profile = start(UserProfileActivity.class, new Intent().putExtra("com.syvavia.eko.USER_ID", pat));
        TextView title = (TextView) profile.findViewById(R.id.title);
        // The title shows the position set through account.update, so its arrival means the
        // server's user has been loaded.
        waitFor(() -> "Designer".equals(title.getText().toString()));
        assertEquals("Pat Tester", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.invitedMessage).getVisibility());
        profile.findViewById(R.id.avatar).performClick();
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(avatar, viewer.getStringExtra("com.syvavia.eko.IMAGE_VIEWER_URL"));

        ImageView star = (ImageView) profile.findViewById(R.id.favoriteIcon);
        profile.findViewById(R.id.favoriteButton).performClick();
        // The star swaps drawables once the change goes through, and the server's contact list
        // then holds Pat.
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_yellow);
        assertEquals(pat, ((JSONArray) call("user.getContacts", new Object[0])).getJSONObject(0).getString("_id"));
        profile.findViewById(R.id.favoriteButton).performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_gray);
        assertEquals(0, ((JSONArray) call("user.getContacts", new Object[0])).length());

        profile.findViewById(R.id.messageButton).performClick();
        // peek leaves the intent in place, so the following getNextStartedActivity still returns
        // it.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent group = shadowOf(profile).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        JSONArray members = (JSONArray) call("group.getUsers", group.getStringExtra("com.syvavia.eko.GROUP_ID"));
        // The group holds just the viewer and Pat.
        assertEquals(2, members.length());
        assertTrue(members.toString().contains(pat));
        GroupActivity screen = start(GroupActivity.class, group);
        assertEquals("Pat Tester", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());

        // A second tap must lead to the same group id, not a new group.
        profile.findViewById(R.id.messageButton).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(group.getStringExtra("com.syvavia.eko.GROUP_ID"), shadowOf(profile).getNextStartedActivity().getStringExtra("com.syvavia.eko.GROUP_ID"));
    }
}
