/*
 * Exercises the Realm model layer directly, without a server, by feeding it JSON shaped like
 * server replies. Each test gets a realm in open and releases it in close. All writes go through
 * executeTransaction, and reads go through queries, the findById helpers and the Group wrapper.
 * The tests pin how createOrUpdate merges a repeated id and how partial JSON changes a stored
 * group. They also pin how Group derives an unread total and a last thread from the threads
 * sharing its gid.
 */
package com.syvavia.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvavia.App.RealmLogger;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Realm realm;

    @Before
    public void open() {
        realm = RealmLogger.getRealmInstance();
    }

    @After
    public void close() {
        RealmLogger.closeRealm(realm);
    }

    @Test
    public void networkCreateOrUpdateKeepsTheStoredNetwork() throws Exception {
        final JSONObject first = new JSONObject("{_id: 'n1', name: 'Acme'}");
        final JSONObject second = new JSONObject("{_id: 'n1', name: 'Other'}");
        realm.executeTransaction(r -> {
            Network.createOrUpdate(r, first);
            Network.createOrUpdate(r, second);
        });
        // Two writes with the same _id leave one row still named Acme, so createOrUpdate keeps the
        // stored network rather than overwriting it.
        assertEquals(1, realm.where(NetworkDB.class).findAll().size());
        assertEquals("Acme", realm.where(NetworkDB.class).equalTo("_id", "n1").findFirst().getName());
    }

    @Test
    public void groupFromServerJson() throws Exception {
        // Nested lastThread and discussionThread objects are stored as threads too, which the
        // lookups of t1 and t0 below confirm.
        final JSONObject created = new JSONObject("{_id: 'g1', name: 'Lunch', type: 'public', archived: true, lastActivity: 5,"
                + " lastThread: {_id: 't1', gid: 'g1', type: 'topic', name: 'Today', lastActivity: 5},"
                + " discussionThread: {_id: 't0', gid: 'g1', type: 'discussion', lastActivity: 1}}");
        realm.executeTransaction(r -> Group.createOrUpdate(r, created));
        GroupDB db = Group.findById(realm, "g1");
        assertEquals(GroupType.Public, db.getGroupType());
        assertTrue(db.isArchived());
        assertEquals("Today", com.syvavia.Models.Thread.findById(realm, "t1").getName());
        assertEquals("t0", Group.getGeneralDiscussionThread(realm, "g1").get_id());

        final JSONObject announcement = new JSONObject("{_id: 'g1', type: 'announcement'}");
        realm.executeTransaction(r -> Group.createOrUpdate(r, announcement));
        // db is a managed object, so it reflects the later transaction without a new query.
        assertEquals(GroupType.Announcement, db.getGroupType());
        // A JSON with only a type changes the type but keeps the stored name and archived flag.
        assertEquals("Lunch", db.getName());
        assertTrue(db.isArchived());
        final JSONObject unarchived = new JSONObject("{_id: 'g1', archived: false}");
        realm.executeTransaction(r -> Group.createOrUpdate(r, unarchived));
        // Leaving type out resets the group to Private, while the missing archived key in the
        // previous update left archived alone.
        assertEquals(GroupType.Private, db.getGroupType());
        assertFalse(db.isArchived());
    }

    @Test
    public void groupUnreadCountAndLastThread() throws Exception {
        final JSONObject team = new JSONObject("{_id: 'g1', name: 'Team'}");
        realm.executeTransaction(r -> {
            Group.createOrUpdate(r, team);
            // Each row is {id suffix, unreadCount, lastActivity}. The expected total of 7 is 3 +
            // 4, so the -2 and the 0 add nothing. t2 wins as last thread with the highest
            // lastActivity, 30.
            for (int[] t : new int[][]{{1, 3, 10}, {2, -2, 30}, {3, 4, 20}, {4, 0, 5}}) {
                ThreadDB thread = r.createObject(ThreadDB.class);
                thread.set_id("t" + t[0]);
                thread.setGid("g1");
                thread.setUnreadCount(t[1]);
                thread.setLastActivity(t[2]);
            }
        });
        Group group = new Group(realm, Group.findById(realm, "g1"));
        assertEquals(7, group.getUnreadCount());
        assertEquals("t2", group.getLastThread().db.get_id());
    }
}
