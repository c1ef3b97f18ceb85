/*
 * Feeds the app the broadcast that Parse delivers for a push and inspects what the notification
 * manager shows. push first cancels every notification and sends the broadcast. It then idles the
 * main looper so the receiver runs, and returns the notification under id 1. The test builds a
 * thread and a message on the server and puts the thread JSON the server returns into the push
 * payload. It checks the notification's back stack, how its lines add up, the reset done by
 * dismissing it, and that nothing shows while the thread is open.
 */
package com.syvavia.Receivers;

import static com.syvavia.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.syvavia.App.RealmLogger;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Models.ObjectId;
import com.syvavia.TestServer;
import com.syvavia.Thread.ThreadActivity;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Sends the broadcast Parse delivers for a push; the notification shown, or null. */
    private Notification push(JSONObject data) {
        // Cancelling first means a push that shows nothing returns null instead of the previous
        // notification.
        notifications.cancelAll();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", data.toString()).putExtra("com.parse.Channel", ""));
        ShadowLooper.idleMainLooper();
        // A notification posted under id 1 is returned, or null when none is.
        return shadowOf(notifications).getNotification(1);
    }

    // J40: a new message's push shows a notification that opens Home, the group, then the thread;
    // none while that thread is on screen; dismissed, the next one starts afresh
    @Test
    public void pushOpensTheThread() throws Exception {
        TestServer.start();
        TestServer.signUp("Nia");
        Realm realm = RealmLogger.getRealmInstance();
        String gid = TestServer.storedGroup(realm, "Crew");
        // The thread id is made on the client with ObjectId, and the id the server returns is the
        // one used from then on.
        String tid = ((JSONObject) call("thread.sync", new JSONObject().put("_id", new ObjectId().toString()).put("gid", gid).put("name", "Shifts"))).getString("_id");
        call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid).put("gid", gid)
                .put("type", "text").put("data", "Who takes Monday?").put("deleted", false));
        // The thread is queried back, so the payload carries the thread exactly as the server
        // stores it.
        JSONObject thread = ((JSONArray) call("thread.query", new Object[]{new JSONObject().put("gid", gid), new JSONObject()})).getJSONObject(0);
        JSONObject data = new JSONObject().put("alert", "Nia: Who takes Monday?").put("type", "NEW_MESSAGE").put("threadData", thread);

        Notification shown = push(data);
        assertEquals("Shifts", shown.extras.getString(Notification.EXTRA_TITLE));
        // The content intent holds a stack: Home at 0, the group at 1 and the thread at 2, each
        // with the id it needs.
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(GroupActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(gid, stack[1].getStringExtra("com.syvavia.eko.GROUP_ID"));
        assertEquals(ThreadActivity.class.getName(), stack[2].getComponent().getClassName());
        assertEquals(tid, stack[2].getStringExtra("com.syvavia.eko.THREAD_ID"));
        // A second push for the same thread gives two lines even though cancelAll removed the
        // shown notification, so the receiver keeps the lines itself.
        assertEquals(2, push(data).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // Sending the delete intent stands for a dismissal, and idling lets it be handled before
        // the next push, which starts again with one line.
        push(data).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, push(data).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        ActivityController<ThreadActivity> open = Robolectric.buildActivity(ThreadActivity.class,
                new Intent().putExtra("com.syvavia.eko.THREAD_ID", tid)).setup();
        // With that thread's screen open, the push posts no notification.
        assertNull(push(data));
        open.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }
}
