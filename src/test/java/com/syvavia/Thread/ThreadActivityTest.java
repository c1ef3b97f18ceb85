/*
 * Robolectric tests of the thread screen and its search-hit variant, run against the in-process
 * server. Each test has a freshly signed-up user and a new group of that user's own. Tests build
 * topics with topic, which stores the thread locally but leaves its messages on the server. They
 * open the activity with its extras, drive the compose bar, list rows, dialogs and popups, and
 * then check the server's copy through onServer. A Peer plays a second group member that types,
 * posts, or removes the user from the group.
 */
package com.syvavia.Thread;

import static com.syvavia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.Thread;
import com.syvavia.TestServer;
import com.syvavia.eko.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {
    /**
     * Opened in open and closed in close, once per test.
     */
    private Realm realm;
    private String gid;
    private String uid;
    /**
     * Ids of the messages made by the latest topic call, where index i holds "Line i". The list is
     * cleared there, so a second topic replaces the first one's ids.
     */
    private final List<String> ids = new ArrayList<>();

    /** A second user on a socket of its own, in the wire format: one JSON object a line. */
    @Before
    public void open() throws Exception {
        // Order matters: the server must be up before sign-up, and sign-up must come before
        // reading the account and making the group, which includes the user's own id.
        TestServer.start();
        realm = RealmLogger.getRealmInstance();
        TestServer.signUp("Tia");
        uid = Account.getAccount(realm).db.getUser().get_id();
        gid = TestServer.storedGroup(realm, "Thread tests");
    }

    @After
    public void close() {
        RealmLogger.closeRealm(realm);
    }

    /** A topic of mine, stored here, with count messages on the server only. */
    private String topic(String name, int count) throws Exception {
        // Each topic gets a new ObjectId, and the thread the server returns is stored locally so
        // the activity can find it by id.
        final JSONObject thread = (JSONObject) TestServer.call("thread.sync",
                new JSONObject().put("_id", new ObjectId().toString()).put("gid", gid).put("name", name));
        realm.executeTransaction(r -> Thread.createOrUpdate(r, thread));
        ids.clear();
        for (int i = 0; i < count; i++) {
            ids.add(new ObjectId().toString());
            TestServer.call("message.sync", new JSONObject().put("_id", ids.get(i)).put("tid", thread.getString("_id")).put("gid", gid)
                    .put("uid", uid).put("type", "text").put("data", "Line " + i).put("deleted", false));
        }
        return thread.getString("_id");
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible; messageId is
     * null when no hit should be shown.
     */
    private <T extends ThreadActivity> T open(Class<T> type, String tid, String messageId) {
        return Robolectric.buildActivity(type, new Intent().putExtra("com.syvavia.eko.THREAD_ID", tid)
                .putExtra("com.syvavia.eko.MESSAGE_ID", messageId)).setup().get();
    }

    /** The server's copy of a message, or null. */
    private JSONObject onServer(String tid, String data) {
        try {
            // Looks at the first 50 messages of the topic and returns the first whose data matches
            // exactly.
            JSONArray all = (JSONArray) TestServer.call("message.query", new Object[]{new JSONObject().put("tid", tid), new JSONObject().put("limit", 50)});
            for (int i = 0; i < all.length(); i++) {
                if (data.equals(all.getJSONObject(i).getString("data"))) return all.getJSONObject(i);
            }
            return null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The same send button is clicked with an empty compose bar in another test, where it sends an
     * acknowledgement.
     */
    private void send(ThreadActivity a, String text) {
        ((EditText) a.findViewById(R.id.composeBar)).setText(text);
        a.findViewById(R.id.sendIcon).performClick();
    }

    /** The view with this id in the row that shows the text. */
    private View inRow(ThreadActivity a, String text, int id) {
        // Scans only the rows the list has laid out now, so it returns null for a row that is off
        // screen or not yet drawn. Callers therefore poll it inside waitFor.
        for (int i = 0; i < a.threadListView.getChildCount(); i++) {
            TextView message = (TextView) a.threadListView.getChildAt(i).findViewById(R.id.message);
            if (message != null && text.equals(message.getText().toString())) return a.threadListView.getChildAt(i).findViewById(id);
        }
        return null;
    }

    /** The dialog shown last, once the fragment that shows it is added. */
    private static Dialog dialog() {
        // Runs pending main-Looper work first, so a dialog shown through a fragment transaction
        // exists before the latest one is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks every item whose label matches; with no match nothing is clicked and no error is
     * raised.
     */
    private static void choose(String label) {
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItemAtPosition(i).toString())) items.performItemClick(null, i, i);
        }
    }

    private static View firstSticker(View view) {
        // A sticker is found as the first view, depth-first, that has an Integer tag and a click
        // listener.
        if (view.getTag() instanceof Integer && view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstSticker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    // J29, J7: the newest page, opened at its end, older ones on reaching the top; a search hit opens its thread at the hit
    @Test
    public void readOlderMessagesAndOpenAtHit() throws Exception {
        String tid = topic("Long", 35);
        ThreadActivity a = open(ThreadActivity.class, tid, null);
        // The topic has 35 messages, but only 30 are expected on the first page, with the list at
        // its bottom.
        waitFor(() -> a.collection.messageCount() == 30 && a.threadListView.scrolledToBottomWithPositionMargin(0));
        // One more second of Looper time, so an older page loaded too early would show up in the
        // count below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(30, a.collection.messageCount()); // opened at the newest: no older page before scrolling up
        assertEquals("Long", a.toolbar.getTitle().toString());
        // Jumping to the top is what asks for the older page, bringing the count to 35.
        a.threadListView.setSelection(0);
        waitFor(() -> a.collection.messageCount() == 35);
        // The oldest message is expected at adapter position 1, so "Line i" sits at i + 1.
        assertEquals("Line 0", ((MessageDB) a.threadListView.getItemAtPosition(1)).getData());

        String hitTid = topic("Hit", 35);
        SearchThreadResultActivity b = open(SearchThreadResultActivity.class, hitTid, ids.get(2));
        waitFor(() -> b.collection.messageCount() == 35);
        waitFor(() -> b.threadListView.getFirstVisiblePosition() == 3);
        assertEquals("Line 2", ((MessageDB) b.threadListView.getItemAtPosition(3)).getData());
    }

    // J30, J31, J36: another member writes and types; I acknowledge, answer and send a sticker
    @Test
    public void acknowledgeAnswerStickerAndTyping() throws Exception {
        String tid = topic("Chat", 0);
        TestServer.Peer bo = new TestServer.Peer("Bo");
        // The signed-in user adds Bo through the app's stream, so Bo may type and post in the
        // topic.
        TestServer.call("group.addUsers", new Object[]{gid, new JSONArray().put(bo.uid)});
        ThreadActivity a = open(ThreadActivity.class, tid, null);

        bo.call("thread.typeAlert", tid);
        TextView typing = (TextView) a.findViewById(R.id.typingIndicator);
        // The indicator text is built from the peer's first name.
        waitFor(() -> "Bo is typing".equals(typing.getText().toString()));

        bo.call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid).put("gid", gid)
                .put("type", "text").put("data", "Ready?"));
        waitFor(() -> a.collection.messageCount() == 1);
        // Send with an empty compose bar; the server is then expected to hold a message whose data
        // is "[ack]".
        a.findViewById(R.id.sendIcon).performClick();
        waitFor(() -> onServer(tid, "[ack]") != null);

        send(a, "Yes, ready");
        waitFor(() -> onServer(tid, "Yes, ready") != null);
        // The status view must be visible and lie wholly left of the bubble, so its right edge is
        // at most the bubble's left edge.
        waitFor(() -> inRow(a, "Yes, ready", R.id.status) != null && inRow(a, "Yes, ready", R.id.status).getVisibility() == View.VISIBLE);
        assertTrue(inRow(a, "Yes, ready", R.id.status).getRight() <= inRow(a, "Yes, ready", R.id.bubble).getLeft());

        a.findViewById(R.id.stickerButton).performClick();
        // The sticker panel is read back as the application's latest popup window.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> firstSticker(popup.getContentView()) != null);
        firstSticker(popup.getContentView()).performClick();
        waitFor(() -> onServer(tid, "default/0") != null);
        // Picking the first sticker sends a message of type sticker whose data is "default/0".
        assertEquals("sticker", onServer(tid, "default/0").getString("type"));
    }

    // J23, J30: a message for a new topic whose group is not stored here is not kept, and the screen goes on
    @Test
    public void sendToATopicThatCannotBeMade() {
        // The intent has no thread id, only a name and a group id that is new and so not stored
        // locally. The test passes if send returns and nothing with that text was written to
        // Realm.
        ThreadActivity a = Robolectric.buildActivity(ThreadActivity.class, new Intent().putExtra("com.syvavia.eko.THREAD_NAME", "Lost")
                .putExtra("com.syvavia.eko.GROUP_ID", new ObjectId().toString())).setup().get();
        send(a, "Anyone here?");
        assertNull(realm.where(MessageDB.class).equalTo("data", "Anyone here?").findFirst());
    }

    // J33, J34, J35: copy, edit and delete my message through its actions; resend one that failed; rename the topic
    @Test
    public void messageActionsResendAndRename() throws Exception {
        String tid = topic("Plans", 0);
        ThreadActivity a = open(ThreadActivity.class, tid, null);
        // Sent as "Frist" so that the edit to "First" is a different data value the server query
        // can tell apart.
        send(a, "Frist");
        waitFor(() -> onServer(tid, "Frist") != null && inRow(a, "Frist", R.id.bubble) != null);

        inRow(a, "Frist", R.id.bubble).performLongClick();
        // A long click opens the actions dialog, and choosing copy must put the exact text on the
        // clipboard.
        choose(a.getString(android.R.string.copy));
        assertEquals("Frist", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        inRow(a, "Frist", R.id.bubble).performLongClick();
        choose(a.getString(R.string.edit));
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.message)).setText("First");
        edit.findViewById(R.id.saveButton).performClick();
        waitFor(() -> onServer(tid, "First") != null);

        inRow(a, "First", R.id.bubble).performLongClick();
        choose(a.getString(R.string.delete));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After delete, the query still returns the message under its text, with deleted set to
        // true.
        waitFor(() -> onServer(tid, "First").optBoolean("deleted"));

        // Out of the group for a moment, so the server refuses the message.
        TestServer.Peer bo = new TestServer.Peer("Bo");
        TestServer.call("group.addUsers", new Object[]{gid, new JSONArray().put(bo.uid)});
        // Bo, now a member, removes the signed-in user, so the send below is refused and its row
        // shows the failed icon.
        bo.call("group.removeUser", gid, uid);
        send(a, "Again");
        waitFor(() -> inRow(a, "Again", R.id.failedIcon) != null && inRow(a, "Again", R.id.failedIcon).getVisibility() == View.VISIBLE);
        // Re-adds the signed-in user over Bo's socket; the varargs become the params [gid, [uid]].
        bo.call("group.addUsers", gid, new JSONArray().put(uid));
        // Clicking the failed icon asks for confirmation, and the positive button resends the
        // message, which is now accepted.
        inRow(a, "Again", R.id.failedIcon).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> onServer(tid, "Again") != null);

        assertNotNull(a.toolbar.getMenu().findItem(R.id.edit_name));
        Shadows.shadowOf(a).clickMenuItem(R.id.edit_name);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.threadName)).setText("Summer plans");
        rename.findViewById(R.id.saveButton).performClick();
        // The title changes at once; the server's thread list is then polled until it has the new
        // name.
        assertEquals("Summer plans", a.toolbar.getTitle().toString());
        // Built once outside the lambda, which can only use effectively final locals.
        Object[] query = {new JSONObject().put("gid", gid), new JSONObject()};
        waitFor(() -> TestServer.call("thread.query", query).toString().contains("Summer plans"));
    }

    /** A message of this type and data on the server, from me, or from the peer when it is given. */
    private void post(TestServer.Peer from, String tid, String type, String data, boolean deleted) throws Exception {
        // Every post carries ratio 1 and the given deleted flag.
        JSONObject message = new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid).put("gid", gid)
                .put("type", type).put("data", data).put("ratio", 1).put("deleted", deleted);
        java.lang.Thread.sleep(5);
        // Own posts go through the app's stream with uid set; a peer's posts go over its socket
        // without one.
        if (from == null) TestServer.call("message.sync", message.put("uid", uid));
        else from.call("message.sync", message);
    }

    // J33: deleted messages, another member's and mine, each keep their own side
    @Test
    public void deletedMessagesKeepTheirSide() throws Exception {
        String tid = topic("Gone", 0);
        TestServer.Peer bo = new TestServer.Peer("Bo");
        TestServer.call("group.addUsers", new Object[]{gid, new JSONArray().put(bo.uid)});
        post(bo, tid, "text", "Hi", false);
        post(bo, tid, "text", "Wrong one", true);
        post(null, tid, "text", "Mine too", true);
        ThreadActivity a = open(ThreadActivity.class, tid, null);
        waitFor(() -> a.collection.messageCount() == 3);
        // Positions follow posting order: 0 is "Hi", 1 is Bo's deleted "Wrong one", and 2 is the
        // user's deleted "Mine too". A null convertView makes each a fresh row.
        View bos = a.adapter.getView(1, null, a.threadListView), mine = a.adapter.getView(2, null, a.threadListView);
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) bos.findViewById(R.id.deletedText).getLayoutParams()).gravity);
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) mine.findViewById(R.id.deletedText).getLayoutParams()).gravity);
    }

    // J32, J34: a reused picture row shows its own message: my sent picture at full strength, a failed one
    // without the spinner, another member's picture not yet uploaded without the earlier row's picture
    @Test
    public void reusedPictureRowsShowTheirOwnMessage() throws Exception {
        String tid = topic("Pictures", 0);
        TestServer.Peer bo = new TestServer.Peer("Bo");
        TestServer.call("group.addUsers", new Object[]{gid, new JSONArray().put(bo.uid)});
        String picture = "drawable://" + R.drawable.avatar_thumbs_up_circle;
        // Positions 0 to 2 are the user's pictures, 3 is Bo's loadable picture, and 4 is Bo's
        // picture with empty data.
        for (int i = 0; i < 3; i++) post(null, tid, "picture", picture, false);
        post(bo, tid, "picture", picture, false);
        post(bo, tid, "picture", "", false);
        ThreadActivity a = Robolectric.buildActivity(ThreadActivity.class, new Intent().putExtra("com.syvavia.eko.THREAD_ID", tid)).create().start().resume().get();
        waitFor(() -> a.collection.messageCount() == 5);
        // The rows of these two items are later reused for other positions, so the state they show
        // must not carry over.
        realm.executeTransaction(r -> {
            a.adapter.getItem(1).setSyncState(2);
            a.adapter.getItem(2).setSyncState(3);
        });
        ViewGroup list = a.threadListView;
        // Emptied so that a rising cache size shows a load that started after this point.
        ImageLoader.getInstance().getMemoryCache().evictAll();
        // The row first built for position 3 is reused for position 4, whose data is empty. Its
        // image must stay on the placeholder that position 4 set.
        ImageView image = (ImageView) a.adapter.getView(4, a.adapter.getView(3, null, list), list).findViewById(R.id.image);
        Drawable placeholder = image.getDrawable();
        // Waits for position 3's load to reach the cache, then gives any late display 50 ms and
        // one Looper pass before checking.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().size() > 0);
        java.lang.Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertSame(placeholder, image.getDrawable());

        // The row of item 2 is reused for item 0, one of the user's pictures, and must be at full
        // alpha.
        View row = a.adapter.getView(0, a.adapter.getView(2, null, list), list);
        assertEquals(1f, row.getAlpha(), 0);
        // The row of item 1 is reused for item 2, whose progress bar must be hidden.
        row = a.adapter.getView(2, a.adapter.getView(1, null, list), list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.progressBarStatus).getVisibility());
    }
}
