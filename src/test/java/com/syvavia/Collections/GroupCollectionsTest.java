package com.syvavia.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Group.GroupViewController;
import com.syvavia.Group.Media.GroupMediaController;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.TestServer;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupCollectionsTest {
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

    private List<String> names(GroupCollection collection) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < collection.groupCount(); i++) names.add(collection.groupForIndex(i).getName());
        return names;
    }

    private GroupCollection loaded(boolean publicGroups) {
        final QueryState[] state = new QueryState[1];
        GroupCollection collection = new GroupCollection();
        collection.setQueryStateDelegate(s -> state[0] = s);
        collection.publicGroups = publicGroups;
        collection.setupAndLoadInitialData(realm);
        TestServer.waitFor(() -> state[0] == QueryState.NotQuerying);
        return collection;
    }

    private UserDB me() {
        return Account.getAccount(realm).db.getUser();
    }

    private String createGroup(String name, List<UserDB> users) {
        final String[] id = new String[1];
        GroupViewController.createGroup(realm, name, users, null, false, new GroupViewController.CallbackWithErrorAndGroupId() {
            @Override
            public void run(boolean success, String error, String groupId) {
                id[0] = success ? groupId : "failed: " + error;
            }
        });
        TestServer.waitFor(() -> id[0] != null);
        return id[0];
    }

    // J5, J8: my groups on Home, the network's public groups on the Network tab
    @Test
    public void myGroupsAndPublicGroups() {
        TestServer.signUp("Gil");
        GroupCollection home = loaded(false);
        assertTrue(names(home).containsAll(List.of("Support", "Announcements")));
        assertFalse(names(home).contains("Lunch Club"));
        assertEquals(List.of("Lunch Club"), names(loaded(true)));
    }

    // J21, J24, J28, J6: a new group with its discussion thread and members; members added and
    // removed; leaving and archiving take groups off Home
    @Test
    public void createChangeMembersLeaveAndArchive() throws Exception {
        TestServer.signUp("Hal");
        final JSONObject halJson = new JSONObject().put("_id", me().get_id());
        TestServer.signUp("Ivy");
        realm.executeTransaction(r -> com.syvavia.Models.User.createOrUpdate(r, halJson));
        UserDB hal = com.syvavia.Models.User.findById(realm, halJson.getString("_id"));

        String gid = createGroup("Design", Collections.emptyList());
        GroupDB group = Group.findById(realm, gid);
        assertNotNull(Group.getGeneralDiscussionThread(realm, gid));
        assertEquals(1, group.getUserCount());

        GroupUserCollection members = new GroupUserCollection();
        members.setupAndLoadInitialDataForGroup(group);
        TestServer.Result added = new TestServer.Result();
        members.addUsers(List.of(hal), added);
        assertTrue(added.await().success);
        TestServer.waitFor(() -> members.userCount() == 2);
        assertEquals("Hal", members.userForIndex(1).getFirstname());
        TestServer.Result removed = new TestServer.Result();
        members.removeUser(hal, removed);
        assertTrue(removed.await().success);
        TestServer.waitFor(() -> members.userCount() == 1);
        members.cleanUp();

        String other = createGroup("Lunch plans", Collections.emptyList());
        GroupCollection home = loaded(false);
        assertTrue(names(home).containsAll(List.of("Design", "Lunch plans")));
        TestServer.Result left = new TestServer.Result();
        GroupUserCollection.leaveGroup(realm, group, left);
        TestServer.Result archived = new TestServer.Result();
        GroupUserCollection.archiveGroup(realm, Group.findById(realm, other), archived);
        assertTrue(left.await().success && archived.await().success);
        assertFalse(names(home).contains("Design"));
        assertFalse(names(home).contains("Lunch plans"));
        assertFalse(names(loaded(false)).contains("Design"));
    }

    // J26: a group's notification level is set and read back
    @Test
    public void notificationLevel() {
        TestServer.signUp("Jo");
        final String gid = createGroup("Ops", Collections.emptyList());
        final Object[] answer = new Object[2];
        GroupViewController.setNotificationSettings(gid, GroupViewController.NotificationLevel.LOW, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                GroupViewController.getNotificationSettings(gid, new JSONStream.StandardRpcCallback() {
                    @Override
                    public void result(Object result) {
                        answer[0] = GroupViewController.StringToNotificationLevel(result.toString());
                    }

                    @Override
                    public void error(String errorMessage) {
                        answer[0] = errorMessage;
                    }
                });
            }

            @Override
            public void error(String errorMessage) {
                answer[0] = errorMessage;
            }
        });
        TestServer.waitFor(() -> answer[0] != null);
        assertEquals(GroupViewController.NotificationLevel.LOW, answer[0]);
    }

    // J25: a group's pictures, newest first
    @Test
    public void groupMedia() throws Exception {
        TestServer.signUp("Kit");
        String gid = createGroup("Photos", Collections.emptyList());
        String tid = Group.getGeneralDiscussionThread(realm, gid).get_id();
        for (String url : new String[]{"http://localhost/files/a", "http://localhost/files/b"}) {
            TestServer.call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid).put("gid", gid)
                    .put("uid", me().get_id()).put("type", "picture").put("data", url).put("ratio", 1.5).put("deleted", false));
        }
        final List<List<MessageDB>> pages = new ArrayList<>();
        final QueryState[] state = new QueryState[1];
        GroupMediaController controller = new GroupMediaController(gid);
        controller.setDelegate(new GroupMediaController.MediaResultDelegate() {
            @Override
            public void reloadMediaData(List<MessageDB> data) {
                pages.add(new ArrayList<>(data));
            }

            @Override
            public void setQueryState(QueryState queryState) {
                state[0] = queryState;
            }
        });
        controller.loadMoreOldMedia();
        TestServer.waitFor(() -> state[0] == QueryState.NoMoreOldItems);
        assertEquals("http://localhost/files/b", pages.get(0).get(0).getData());
        assertEquals(2, pages.get(0).size());
        controller.cleanUp();
    }
}
