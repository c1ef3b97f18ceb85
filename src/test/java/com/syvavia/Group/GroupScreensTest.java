/*
 * Group screen tests against a test server started before each test, with one Realm per test.
 * Screens started through start are kept in a list and torn down, together with the Realm, after
 * the test. Helpers sign up users, create groups, find dialogs and rows, and feed a picture back
 * through the gallery pick flow. Each test drives a screen, then waits on server-side state or
 * local Realm rows, because replies arrive asynchronously.
 */
package com.syvavia.Group;

import static com.syvavia.TestServer.call;
import static com.syvavia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.App.AppManager;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.RealmLogger;
import com.syvavia.Group.Users.GroupUsersActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.ThreadDB;
import com.syvavia.NewGroup.NewGroupActivity;
import com.syvavia.TestServer;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupScreensTest {
    private Realm realm;
    /**
     * Every controller started through start is listed here so close can destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void open() {
        TestServer.start();
        realm = RealmLogger.getRealmInstance();
    }

    @After
    public void close() {
        // Screens are destroyed before the Realm is closed.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }

    /**
     * The id is read from the test's own open Realm, so it is the account that just signed up.
     */
    private String signUp(String name) {
        TestServer.signUp(name);
        return Account.getAccount(realm).db.getUser().get_id();
    }

    /** A group of mine with these other members, stored here too. */
    private String group(String name, String... members) {
        return TestServer.storedGroup(realm, name, members);
    }

    /**
     * gid may be null, as in createGroup, which starts a screen that has no group yet.
     */
    private <T extends Activity> T start(Class<T> type, String gid) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent().putExtra("com.syvavia.eko.GROUP_ID", gid)).setup();
        screens.add(controller);
        return controller.get();
    }

    private static AlertDialog dialog() {
        // Running pending main-looper work first lets a dialog that was just requested actually be
        // shown before it is looked up.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks "Choose from gallery" in the dialog shown, and hands back a picture as the gallery would. */
    private static void pickPicture(Activity activity) throws Exception {
        dialog().getListView().performItemClick(null, 1, 1);
        // The dialog choice must start an ACTION_PICK activity for a result, which is then
        // answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        // A 40 by 30 bitmap written as JPEG at quality 90 into the cache directory stands for the
        // gallery's picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * A full press, key down then key up, is dispatched to the activity, so it reaches whichever
     * view has focus.
     */
    private static void backspace(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /** The view with this id in the shown row whose name is this. */
    private static View inRow(ListView list, String name, int id) {
        // Only row views currently on screen are searched, not the adapter. A name not shown
        // yields null, which waitFor keeps polling on.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (shown != null && name.equals(shown.getText().toString())) return list.getChildAt(i).findViewById(id);
        }
        return null;
    }

    // J22, J23: a group's topics come a page of 15 server rows (the group chat among them) at a time, more on reaching the end; a row opens its topic;
    // a new topic's name (over 50 characters is refused) opens the thread screen, whose first message creates the topic
    // under the name it was renamed to there (J35)
    @Test
    public void topicsPagedOpenOneAndStartNew() throws Exception {
        signUp("Tom");
        String gid = group("Topics");
        // Twenty topics are created in all. The group chat message is sent between topic 9 and
        // topic 10, so its activity time falls inside the topics' range.
        for (int i = 0; i < 20; i++) {
            if (i == 10) { // the group chat's activity falls between the topics, so the first page holds it
                // The short sleeps separate the message's time from the topics sent just before
                // and after it.
                java.lang.Thread.sleep(5);
                call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("gid", gid).put("type", "text")
                        .put("tid", Group.getGeneralDiscussionThread(realm, gid).get_id()).put("data", "Hi").put("deleted", false));
                java.lang.Thread.sleep(5);
            }
            // Topic syncs are sent without waiting for replies.
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("thread.sync",
                    new JSONObject().put("_id", new ObjectId().toString()).put("gid", gid).put("name", "Topic " + i), null);
        }
        // This call waits for its reply and goes out after the twenty syncs.
        call("thread.query", new Object[]{new JSONObject().put("gid", gid), new JSONObject()});

        GroupActivity group = start(GroupActivity.class, gid);
        ListView list = (ListView) group.findViewById(R.id.listView);
        // The first page has loaded when the list holds fourteen topics plus two other rows.
        waitFor(() -> list.getCount() == 14 + 2);
        // Scrolling to position 15 reaches the end of the first page, which must load the rest:
        // twenty topics plus the same two rows.
        list.setSelection(15);
        waitFor(() -> list.getCount() == 20 + 2);
        list.performItemClick(null, 1, 1);
        Intent topic = shadowOf(group).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(((ThreadDB) list.getItemAtPosition(1)).get_id(), topic.getStringExtra("com.syvavia.eko.THREAD_ID"));

        group.findViewById(R.id.create).performClick();
        ComposeTopicView compose = (ComposeTopicView) group.findViewById(R.id.composeView);
        // This name is longer than fifty characters, so submitting it must start nothing.
        compose.getEditText().setText("A name longer than the fifty characters a topic may have");
        ((ViewGroup) compose).getChildAt(1).performClick();
        assertNull(shadowOf(group).getNextStartedActivity());
        compose.getEditText().setText("Lunch plans");
        ((ViewGroup) compose).getChildAt(1).performClick();
        Intent fresh = shadowOf(group).getNextStartedActivity();
        assertEquals("Lunch plans", fresh.getStringExtra("com.syvavia.eko.THREAD_NAME"));
        assertEquals(gid, fresh.getStringExtra("com.syvavia.eko.GROUP_ID"));
        // A new topic has no thread id yet; the thread screen gets only the name and the group.
        assertNull(fresh.getStringExtra("com.syvavia.eko.THREAD_ID"));

        ActivityController<ThreadActivity> thread = Robolectric.buildActivity(ThreadActivity.class, fresh).setup();
        screens.add(thread);
        // The topic is renamed in the thread screen's dialog before any message is sent, so the
        // server must create it under the new name.
        shadowOf(thread.get()).clickMenuItem(R.id.edit_name);
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.threadName)).setText("Lunch at noon");
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        ((EditText) thread.get().findViewById(R.id.composeBar)).setText("Noon?");
        thread.get().findViewById(R.id.sendIcon).performClick();
        Object[] query = {new JSONObject().put("gid", gid), new JSONObject()};
        // The server's topic list is polled until the renamed topic appears, which shows the first
        // message created it.
        waitFor(() -> call("thread.query", query).toString().contains("Lunch at noon"));
        // Once the topic exists, the hint view is gone.
        assertEquals(View.GONE, thread.get().findViewById(R.id.hint).getVisibility());
    }

    // J26, J28: the menu sets the group's notification level, and Leave takes me out of the group and back Home
    @Test
    public void notificationLevelAndLeave() throws Exception {
        signUp("Nia");
        String gid = group("Quiet");
        GroupActivity group = start(GroupActivity.class, gid);
        shadowOf(group).clickMenuItem(R.id.action_team_notif);
        // The second choice in the level dialog must leave the server reporting "low".
        dialog().getListView().performItemClick(null, 1, 1);
        waitFor(() -> "low".equals(call("group.getNotificationSetting", gid)));

        shadowOf(group).clickMenuItem(R.id.leaveGroup);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving is confirmed through the dialog's positive button, and the Home screen starts
        // once the server has answered.
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Group.findById(realm, gid).isArchived());
        // After leaving, the group is archived locally and missing from the server's group list.
        assertFalse(call("group.query", new JSONObject()).toString().contains(gid));
    }

    // J26: the level menu opened before the level is known, then the screen left, shows no dialog when the level comes
    @Test
    public void notificationLevelAfterLeaving() {
        signUp("Noe");
        String gid = group("Later");
        ActivityController<GroupActivity> screen;
        synchronized (AppManager.getInstance().stream) { // the server's replies are read only once the screen is left
            screen = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("com.syvavia.eko.GROUP_ID", gid)).setup();
            shadowOf(screen.get()).clickMenuItem(R.id.action_team_notif);
            screen.pause().stop();
        }
        // This call runs only after the monitor above is released, so replies queued for the
        // stopped screen are read now; the dialog fragment must not appear.
        call("group.getNotificationSetting", gid);
        assertNull(screen.get().getFragmentManager().findFragmentByTag("com.syvavia.eko.TEAM_NOTIF_DIALOG_FRAG"));
        screen.destroy();
    }

    // J24: a group's members are listed; one found through the search bar is added, another is removed
    @Test
    public void membersAddAndRemove() throws Exception {
        // The prefix is built from nanoTime modulo 100000, for example Mem42137. It gives these
        // users names that the search below can match on the prefix.
        String prefix = "Mem" + System.nanoTime() % 100000;
        String bea = signUp(prefix + "bea");
        signUp(prefix + "cy");
        signUp("Owner");
        String gid = group("Crew", bea);

        GroupUsersActivity members = start(GroupUsersActivity.class, gid);
        ListView list = (ListView) members.findViewById(android.R.id.list);
        waitFor(() -> inRow(list, prefix + "bea Tester", R.id.iconImageContainer) != null);
        // Two members, the owner and the first user, plus one more row.
        assertEquals(2 + 1, list.getCount());

        ((EditText) members.findViewById(R.id.searchBar)).setText(prefix + "cy");
        ListView found = (ListView) members.findViewById(R.id.listView);
        waitFor(() -> inRow(found, prefix + "cy Tester", R.id.iconImageContainer) != null);
        // Adding takes two clicks in the found row, on the icon and then on the text container
        // beside it; removal below uses the same pair.
        inRow(found, prefix + "cy Tester", R.id.iconImageContainer).performClick();
        inRow(found, prefix + "cy Tester", R.id.iconTextContainer).performClick();
        waitFor(() -> list.getCount() == 3 + 1);

        inRow(list, prefix + "bea Tester", R.id.iconImageContainer).performClick();
        ShadowLooper.idleMainLooper();
        // After the layout pass, the row's name view must still have a width once the icon has
        // been clicked.
        assertTrue(inRow(list, prefix + "bea Tester", R.id.name).getWidth() > 0);
        inRow(list, prefix + "bea Tester", R.id.iconTextContainer).performClick();
        waitFor(() -> list.getCount() == 2 + 1);
        // On the server the group keeps two members, and the removed user is not among them.
        JSONArray onServer = (JSONArray) call("group.getUsers", gid);
        assertEquals(2, onServer.length());
        assertFalse(onServer.toString().contains(bea));
    }

    // J21: a new group gets the members picked (none is refused; a backspace that empties the search bar or
    // falls in the empty name field keeps them), a photo from the gallery and a name; its screen opens
    @Test
    public void createGroup() throws Exception {
        String prefix = "New" + System.nanoTime() % 100000;
        String ned = signUp(prefix + "ned");
        signUp("Maker");
        NewGroupActivity activity = start(NewGroupActivity.class, null);
        // Creating with no member picked puts the empty_error text on the search bar instead of
        // creating anything.
        activity.findViewById(R.id.create).performClick();
        assertEquals(activity.getString(R.string.empty_error), ((EditText) activity.findViewById(R.id.searchBar)).getError().toString());
        ((EditText) activity.findViewById(R.id.searchBar)).setText(prefix);
        ViewGroup people = (ViewGroup) activity.findViewById(R.id.listView);
        // Results appear inside the listView container; the test waits until the inner list holds
        // two matches for the prefix.
        waitFor(() -> people.getChildCount() > 0 && people.getChildAt(0).getParent() instanceof ListView
                && ((ListView) people.getChildAt(0).getParent()).getCount() == 2);
        ((ListView) people.getChildAt(0).getParent()).performItemClick(null, 0, 0);
        EditText query = (EditText) activity.findViewById(R.id.searchBar);
        query.setText("x");
        // With the cursor after "x", the backspace removes that letter, not the picked member.
        query.setSelection(1);
        backspace(activity); // deletes the letter, not the member
        activity.findViewById(R.id.groupName).requestFocus();
        backspace(activity); // in the empty name field
        assertEquals(1 + 1, ((ViewGroup) activity.findViewById(R.id.selectedUsers)).getChildCount()); // the bubble and the bar

        activity.findViewById(R.id.cameraButton).performClick();
        pickPicture(activity);
        // The cover photo view turns visible once the picked picture has been taken in.
        waitFor(() -> activity.findViewById(R.id.groupCoverPhoto).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.groupName)).setText("Design team");
        activity.findViewById(R.id.create).performClick();
        waitFor(activity::isFinishing);

        // The group screen started after creation carries the new group's id, which is then
        // checked locally and on the server.
        String gid = shadowOf(activity).getNextStartedActivity().getStringExtra("com.syvavia.eko.GROUP_ID");
        GroupDB made = Group.findById(realm, gid);
        assertEquals("Design team", made.getName());
        assertTrue(made.getPicture().startsWith(CustomNetworkValues.HTTPServerHost() + "/files/"));
        assertTrue(call("group.getUsers", gid).toString().contains(ned));
    }

    // J27: a gallery picture becomes the group's cover photo on the server and here
    @Test
    public void changeCoverPhoto() throws Exception {
        signUp("Cole");
        String gid = group("Covers");
        // The settings screen's cover container opens the same picture dialog the pickPicture
        // helper answers.
        GroupSettingsActivity settings = start(GroupSettingsActivity.class, gid);
        settings.findViewById(R.id.teamCoverPhotoContainer).performClick();
        pickPicture(settings);
        // The success toast marks the end of the upload and the server update.
        waitFor(() -> settings.getString(R.string.success_change_group_photo).equals(ShadowToast.getTextOfLatestToast()));
        String picture = Group.findById(realm, gid).getPicture();
        assertTrue(picture.startsWith(CustomNetworkValues.HTTPServerHost() + "/files/"));
        // The server's JSON text writes each slash as \/, so the URL is escaped the same way
        // before being searched for.
        assertTrue(call("group.query", new JSONObject()).toString().contains("\"picture\":\"" + picture.replace("/", "\\/") + "\""));
    }
}
