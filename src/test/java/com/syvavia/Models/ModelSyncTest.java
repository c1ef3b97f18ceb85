/*
 * Checks that a topic and message created while the app is not connected are later pushed to the
 * server. The test signs up, copies the server's groups into Realm and picks the support group. It
 * then disconnects the app's stream and waits for the local auth state. After writing through
 * ThreadViewController, it waits for the sync states to reach zero and finally queries the server
 * for the stored message.
 */
package com.syvavia.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.AuthState;
import com.syvavia.TestServer;
import com.syvavia.Thread.ThreadViewController;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelSyncTest {
    private Realm realm;

    @Before
    public void open() {
        TestServer.start();
        realm = RealmLogger.getRealmInstance();
    }

    @After
    public void close() {
        RealmLogger.closeRealm(realm);
    }

    private String supportGroupId() throws Exception {
        // Groups are copied into Realm so that the support group can be found locally. If none has
        // type support, findFirst gives null and get_id throws.
        final JSONArray groups = (JSONArray) TestServer.call("group.query", new JSONObject("{public: false}"));
        realm.executeTransaction(r -> {
            for (int i = 0; i < groups.length(); i++) Group.createOrUpdate(r, groups.optJSONObject(i));
        });
        return realm.where(GroupDB.class).equalTo("type", "support").findFirst().get_id();
    }

    // J34: a topic and a message written while not connected go out once connected
    @Test
    public void offlineMessageGoesOutWhenConnected() throws Exception {
        TestServer.signUp("Dee");
        String gid = supportGroupId();
        AppManager.getInstance().stream.disconnect();
        // The test waits for the local state so the writes below are surely made while
        // disconnected.
        TestServer.waitFor(() -> AppManager.getInstance().getAuthState() == AuthState.AuthStateLocal);

        ThreadViewController controller = new ThreadViewController(null, realm);
        controller.setCreateThreadContext("Printer", gid, null);
        controller.sendTextMessage("It is out of paper");
        final MessageDB message = realm.where(MessageDB.class).equalTo("data", "It is out of paper").findFirst();
        final ThreadDB thread = Thread.findById(realm, message.getTid());
        // Before syncing, the message holds sync state 1 and thread segment -1. After the server
        // accepts it, both read 0 and created is set.
        assertEquals(1, message.getSyncState());
        assertEquals(-1, message.getThreadSegment());

        // Nothing here reconnects the stream, so this wait depends on the app reconnecting by
        // itself.
        TestServer.waitFor(() -> message.getSyncState() == 0 && thread.getSyncState() == 0);
        assertEquals(0, message.getThreadSegment());
        assertTrue(message.getCreated() > 0);
        // The query's first argument filters by the thread's id and the second is an empty object.
        // The first stored entry must carry the text sent offline.
        JSONArray stored = (JSONArray) TestServer.call("message.query", new Object[]{new JSONObject().put("tid", thread.get_id()), new JSONObject()});
        assertEquals("It is out of paper", stored.getJSONObject(0).getString("data"));

        controller.cleanUp();
    }
}
