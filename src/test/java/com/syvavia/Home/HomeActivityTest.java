/*
 * Drives the Home screen through its tabs against a live test server: group lists, message search,
 * profile settings, unread counts, commendations and sign-out. Before each test, signIn starts the
 * server, signs up a fresh user and keeps that user's Realm instance and id. Tests seed server
 * data with call or group(), then open() builds the activity. After that they select a tab through
 * tab() and act on its views, using waitFor wherever the screen or server updates asynchronously.
 * The shared screen field tells close() whether a running activity still has to be torn down
 * before the Realm instance is closed.
 */
package com.syvavia.Home;

import static com.syvavia.TestServer.call;
import static com.syvavia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.App.AccountManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Login.RegisterLoginActivity;
import com.syvavia.Login.TutorialActivity;
import com.syvavia.Models.Account;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.Thread;
import com.syvavia.TestServer;
import com.syvavia.Thread.SearchThreadResultActivity;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Realm realm;
    private String email;
    private String uid;
    /**
     * Stays null until open() runs, and tests that destroy the activity themselves reset it to
     * null so close() does not destroy it a second time.
     */
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;

    @Before
    public void signIn() {
        TestServer.start();
        email = TestServer.signUp("Hal");
        realm = RealmLogger.getRealmInstance();
        // The user id comes from the account stored by sign-up, and group() and the server queries
        // rely on it.
        uid = Account.getAccount(realm).db.getUser().get_id();
    }

    @After
    public void close() {
        // Teardown runs even when a test fails, so the activity is shut down before its Realm is
        // closed.
        if (screen != null) screen.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }

    private JSONObject group(String name) throws Exception {
        // The server receives a settings object holding the name, a member array holding only the
        // signed-in user, and a false flag. The reply is the created group, whose _id and
        // discussionThread the tests read.
        return (JSONObject) call("group.create", new Object[]{new JSONObject().put("name", name), new JSONArray().put(uid), false});
    }

    private void open() {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        // Setup posts work to the main looper, so it is drained here before tests look up
        // fragments or list rows.
        ShadowLooper.idleMainLooper();
    }

    private Fragment tab(int position) {
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
        // Pager pages are not registered under a tag of their own, so the page is found under the
        // "android:switcher:<pager id>:<position>" name the pager's adapter gives it.
        return home.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Taps the row, types the text into the dialog's field and taps Save. */
    private void edit(View settings, int row, String tag, int field, String text) {
        settings.findViewById(row).performClick();
        // The row click shows its dialog fragment through a posted transaction, so the looper is
        // drained before the fragment is looked up by tag.
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag(tag)).getView();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.saveButton).performClick();
    }

    private static View firstSticker(View view) {
        // A sticker is taken to be any view carrying an Integer tag and a click listener. The
        // search is depth-first and stops at the first match, or returns null when there is none.
        View found = view.getTag() instanceof Integer && view.hasOnClickListeners() ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = firstSticker(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** The list position of the group with this name, or -1. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows that are not GroupDB, such as the search header at position 0, are skipped.
            // Because of that header, tests wait for a position above 0 rather than one that is
            // not -1.
            if (item instanceof GroupDB && name.equals(((GroupDB) item).getName())) return i;
        }
        return -1;
    }

    /** The extra of the activity started last, which must be of this class. */
    private String opened(Class<?> type, String extra) {
        // This call consumes the recorded intent, so a second call checks the next started
        // activity. Passing an empty extra name only checks the class.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next.getStringExtra("com.syvavia.eko." + extra);
    }

    private static void confirm() {
        // The looper is drained once so the dialog exists, and again after the positive button so
        // its action runs.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // J5, J8: my groups fill the Home tab, the network's public groups the Network tab; a tap opens one
    @Test
    public void groupListsOpenAGroup() throws Exception {
        String gid = group("Garden").getString("_id");
        open();
        ListView mine = ((ListFragment) tab(0)).getListView();
        // The list fills from the server after the tab shows, so the click waits for the row to
        // appear.
        waitFor(() -> row(mine, "Garden") > 0);
        mine.performItemClick(null, row(mine, "Garden"), 0);
        assertEquals(gid, opened(GroupActivity.class, "GROUP_ID"));

        ListView network = ((ListFragment) tab(1)).getListView();
        // Lunch Club is not created by this test, so it has to come from the test server's own
        // public groups.
        waitFor(() -> row(network, "Lunch Club") > 0);
        network.performItemClick(null, row(network, "Lunch Club"), 0);
        assertEquals("5a0000000000000000000007", opened(GroupActivity.class, "GROUP_ID"));
    }

    private static void longPress(ListView list, int position) {
        // getChildAt indexes only the rows now on screen, so the adapter position is shifted by
        // the first visible position.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(String label) {
        // The menu dialog is shown through the looper, so it is drained before the dialog's items
        // are read.
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every item whose text equals the label is clicked, and the menu's toString text is
            // compared with the string resource.
            if (label.equals(items.getItemAtPosition(i).toString())) items.performItemClick(null, i, i);
        }
    }

    // J6: a group left (after confirming) or archived from the list's menu leaves Home here and on
    // the server; the search header has no menu
    @Test
    public void leaveAndArchiveFromTheMenu() throws Exception {
        group("Chess");
        group("Choir");
        open();
        ListView list = ((ListFragment) tab(0)).getListView();
        waitFor(() -> row(list, "Chess") > 0 && row(list, "Choir") > 0);
        // Position 0 is the search header; a long press there must open no menu, so no dialog
        // exists yet.
        longPress(list, 0);
        assertNull(ShadowDialog.getLatestDialog());

        longPress(list, row(list, "Chess"));
        choose(home.getString(R.string.leave_group));
        // Leaving asks for confirmation, while archiving at 306 acts straight away.
        confirm();
        longPress(list, row(list, "Choir"));
        choose(home.getString(R.string.archive_group));
        // Both rows must disappear from the list before the server is asked whether either group
        // is still the user's.
        waitFor(() -> row(list, "Chess") < 0 && row(list, "Choir") < 0);
        String mine = call("group.query", new JSONObject().put("public", false)).toString();
        assertFalse(mine.contains("Chess") || mine.contains("Choir"));
    }

    // J7: the header opens message search; a hit opens its thread at the message; Back closes search
    @Test
    public void searchMessagesOpenAHit() throws Exception {
        JSONObject garden = group("Garden");
        // The reply of group.create carries the group's discussion thread, so no local lookup is
        // needed.
        String tid = garden.getJSONObject("discussionThread").getString("_id");
        String mid = new ObjectId().toString();
        call("message.sync", new JSONObject().put("_id", mid).put("tid", tid).put("gid", garden.getString("_id"))
                .put("type", "text").put("data", "Tulips in spring").put("deleted", false));
        for (String text : new String[]{"Plant them deep", "Water weekly"}) {
            // The short sleep spaces the messages in time, so the two later ones follow the tulip
            // message in order.
            java.lang.Thread.sleep(5);
            call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid)
                    .put("gid", garden.getString("_id")).put("type", "text").put("data", text).put("deleted", false));
        }
        open();
        ListView list = ((ListFragment) tab(0)).getListView();
        // The first list child is the search header, and clicking it opens the message search
        // fragment.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        MessageSearchFragment search = (MessageSearchFragment) home.getFragmentManager().findFragmentByTag(MessageSearchFragment.FRAGMENT_TAG);
        ((EditText) search.getView().findViewById(R.id.searchBar)).setText("tulip");
        waitFor(() -> search.getListView().getCount() == 1);
        // A hit row shows the message after it in nextMessage, so for the tulip hit this must be
        // "Plant them deep", the next message sent.
        waitFor(() -> "Plant them deep".equals(((TextView) search.getListView().getAdapter().getView(0, null, search.getListView()).findViewById(R.id.nextMessage)).getText().toString()));
        search.getListView().performItemClick(null, 0, 0);

        // peek leaves the intent in the queue, so opened() can still check its class and thread
        // id.
        assertEquals(mid, shadowOf(home).peekNextStartedActivity().getStringExtra("com.syvavia.eko.MESSAGE_ID"));
        assertEquals(tid, opened(SearchThreadResultActivity.class, "THREAD_ID"));
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back removes the search fragment but does not finish the Home activity.
        assertNull(home.getFragmentManager().findFragmentByTag(MessageSearchFragment.FRAGMENT_TAG));
        assertFalse(home.isFinishing());
    }

    // J7: hits come oldest first; the reply for a term typed over is not kept as the next term's hits
    @Test
    public void searchHitsInOrderForTheirTerm() throws Exception {
        JSONObject garden = group("Garden");
        // Of these texts only "Plant them deep" and "Water weekly" contain "ee", so that term has
        // two hits, and the sleeps fix their order.
        for (String text : new String[]{"Plant them deep", "Water weekly", "Rain today", "Tulips in spring", "Sun later"}) {
            java.lang.Thread.sleep(5);
            call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", garden.getJSONObject("discussionThread").getString("_id"))
                    .put("gid", garden.getString("_id")).put("type", "text").put("data", text).put("deleted", false));
        }
        open();
        ((ListFragment) tab(0)).getListView().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        MessageSearchFragment search = (MessageSearchFragment) home.getFragmentManager().findFragmentByTag(MessageSearchFragment.FRAGMENT_TAG);
        ListView hits = search.getListView();
        EditText bar = (EditText) search.getView().findViewById(R.id.searchBar);
        bar.setText("ee");
        // The first search has to finish so the list holds the two "ee" hits before the term is
        // typed over.
        waitFor(() -> hits.getCount() == 2);
        bar.setText("tulip");
        // The "tulip" search is replaced at once by "ee", so its reply comes back while "ee" is
        // the current term.
        bar.setText("ee");
        // The tulip message reaching local Realm shows the overtaken reply has arrived.
        waitFor(() -> realm.where(com.syvavia.Models.MessageDB.class).equalTo("data", "Tulips in spring").findFirst() != null);
        bar.setText("ee");
        // Two hits with "Plant them deep" first prove the late tulip reply was not kept under "ee"
        // and that hits come oldest first.
        assertEquals(2, hits.getCount());
        assertEquals("Plant them deep", ((com.syvavia.Collections.MessageSearchResults.SearchResult) hits.getItemAtPosition(0)).message.getData());
    }

    // J7: text in the message search bar when the screen turns is searched again, not met by a missing search
    @Test
    public void searchTextKeptOnTurning() {
        open();
        ((ListFragment) tab(0)).getListView().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) home.getFragmentManager().findFragmentByTag(MessageSearchFragment.FRAGMENT_TAG).getView().findViewById(R.id.searchBar)).setText("tulip");
        // recreate() rebuilds the activity as on a rotation, and the search fragment is restored
        // with the text it held.
        home = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        View search = home.getFragmentManager().findFragmentByTag(MessageSearchFragment.FRAGMENT_TAG).getView();
        // No message contains "tulip" here, so the empty view appearing shows the restored text
        // was searched again.
        waitFor(() -> search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    // J16: avatar picked from the gallery, status, job title, about, interests and mood sticker are
    // kept by the server and shown
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editMyProfile() throws Exception {
        open();
        View settings = tab(3).getView();
        settings.findViewById(R.id.avatar).performClick();
        // Item 1 of the CameraGallery choices is the one that starts the pick intent checked
        // below.
        choose(home.getResources().getStringArray(R.array.CameraGallery)[1]);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(home.getCacheDir(), "me.jpg");
        // A small 40 by 40 bitmap saved as JPEG gives the pick result a real image file for the
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering the pick result hands the file URI to Home, which starts the avatar upload.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        edit(settings, R.id.statusContainer, "com.syvavia.eko.status_dialog_frag", R.id.currentStatus, "At lunch");
        edit(settings, R.id.titleContainer, "changeJobTitle", R.id.jobTitle, "Gardener");
        edit(settings, R.id.aboutContainer, "about", R.id.about, "Grows tulips");
        edit(settings, R.id.interestsContainer, "interests", R.id.interests, "Roses");
        settings.findViewById(R.id.stickerMoodContainer).performClick();
        ShadowLooper.idleMainLooper();
        // The sticker keyboard dialog is found by tag, and its first sticker view is tapped to set
        // the mood.
        firstSticker(((DialogFragment) home.getFragmentManager().findFragmentByTag("com.syvavia.eko.STICKER_KB_DIALOG_FRAG")).getView()).performClick();

        // The server is polled until every edit is stored. On the server the job title is kept as
        // position and interests as goal, and the avatar counts as uploaded once its URL contains
        // /files/.
        waitFor(() -> {
            JSONObject me = (JSONObject) call("user.get", uid);
            return me.optString("avatar").contains("/files/") && "At lunch".equals(me.optString("status"))
                    && "Gardener".equals(me.optString("position")) && "Grows tulips".equals(me.optString("about"))
                    && "Roses".equals(me.optString("goal")) && !me.optString("mood_sticker").isEmpty();
        });
        // The labels update asynchronously, so the test waits on the last edit shown before
        // asserting the rest.
        waitFor(() -> "Roses".equals(((TextView) settings.findViewById(R.id.interests)).getText().toString()));
        assertEquals("At lunch", ((TextView) settings.findViewById(R.id.status)).getText().toString());
        assertEquals("Gardener", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        assertEquals("Grows tulips", ((TextView) settings.findViewById(R.id.about)).getText().toString());
    }

    // J16: an avatar whose upload ends after the user has left Home is still kept
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarUploadedAfterLeaving() throws Exception {
        open();
        tab(3).getView().findViewById(R.id.avatar).performClick();
        choose(home.getResources().getStringArray(R.array.CameraGallery)[1]);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        File picture = new File(home.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The activity is destroyed right after the result is delivered, and screen is cleared so
        // close() skips it.
        screen.pause().stop().destroy();
        screen = null;
        // The avatar must still reach the server with no Home activity running.
        waitFor(() -> ((JSONObject) call("user.get", uid)).optString("avatar").contains("/files/"));
    }

    // J19, J3: Contact support opens the support group's discussion thread; "restart tutorial" opens
    // the tutorial alone in a new task
    @Test
    public void contactSupportAndRestartTutorial() {
        open();
        View settings = tab(3).getView();
        // The support group's thread has to be synced locally first, because the expected thread
        // id is read from Realm.
        waitFor(() -> Group.getGeneralDiscussionThread(realm, "5a0000000000000000000003") != null);
        settings.findViewById(R.id.contactSupport).performClick();
        assertEquals(Group.getGeneralDiscussionThread(realm, "5a0000000000000000000003").get_id(), opened(ThreadActivity.class, "THREAD_ID"));

        settings.findViewById(R.id.restartTutorial).performClick();
        // The flags are compared exactly, so any flag beyond these three fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY,
                shadowOf(home).peekNextStartedActivity().getFlags());
        opened(TutorialActivity.class, "");
    }

    // J5, J20: Home shows the server's unread count of a thread stored before another member wrote;
    // after confirming, every unread count is 0 here and on the server
    @Test
    public void clearAllUnreads() throws Exception {
        // A second user writes the message, so the unread count comes from the server and not from
        // the signed-in user's own sending.
        TestServer.Peer ola = new TestServer.Peer("Ola");
        // The group and its thread are stored locally before Ola writes, so the local count of 1
        // has to come from syncing with the server.
        String gid = TestServer.storedGroup(realm, "News", ola.uid);
        String tid = Group.getGeneralDiscussionThread(realm, gid).get_id();
        ola.call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid).put("gid", gid)
                .put("type", "text").put("data", "Hello all").put("deleted", false));

        open();
        waitFor(() -> Thread.findById(realm, tid) != null && Thread.findById(realm, tid).getUnreadCount() == 1);
        tab(3).getView().findViewById(R.id.clearUnreads).performClick();
        confirm();
        // The local count drops to 0 as soon as the clear is confirmed, with no wait.
        assertEquals(0, Thread.findById(realm, tid).getUnreadCount());
        JSONObject mine = new JSONObject().put("public", false);
        // The server's group list is polled until no unreadCount of 1 appears in it.
        waitFor(() -> !call("group.query", mine).toString().contains("\"unreadCount\":1"));
    }

    // J39: unread commendations pop up when the Settings tab is selected; dismissing marks them read
    @Test
    public void recentCommendationsPopUp() throws Exception {
        // The user commends themself, so the commendation is addressed to the signed-in user.
        final JSONObject thumbsUp = (JSONObject) call("commendation.create", new JSONObject().put("toUserId", uid)
                .put("sticker", "thumbsup/0").put("type", "creative").put("message", "Well done"));
        // The commendation is also stored in Realm so that Commendation.unreads counts it as
        // unread.
        realm.executeTransaction(r -> Commendation.createOrUpdate(r, thumbsUp));
        open();
        // Selecting the Settings tab is what shows the pop-up, with a count of 1.
        tab(3);
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.you_received_new_thumbs_up, 1), ((TextView) popUp.findViewById(R.id.title)).getText().toString());
        popUp.findViewById(R.id.dismiss).performClick();
        ShadowLooper.idleMainLooper();
        // Dismissing marks the commendation read, so no unreads remain locally.
        assertEquals(0, Commendation.unreads(realm).size());
    }

    // J4: signing out, after confirming, ends the session here and on the server and starts the
    // sign-in screen in a new task
    @Test
    public void signOut() throws Exception {
        // The token is kept so that the end of the session can be checked against the server.
        String token = AccountManager.getInstance().getToken();
        open();
        tab(3).getView().findViewById(R.id.logout).performClick();
        confirm();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(home).peekNextStartedActivity().getFlags());
        opened(RegisterLoginActivity.class, "");
        assertNull(AccountManager.getInstance().getToken());
        screen.pause().stop().destroy();
        screen = null;
        // The stored account is expected to be gone once the screen has been torn down.
        assertNull(Account.getAccount(realm));
        // call turns the server's refusal into an AssertionError, and its message shows that the
        // old token can no longer resume the session.
        assertEquals("This session has ended. Please sign in again.", assertThrows(AssertionError.class, () -> call("account.resume", token)).getMessage());
    }

}
