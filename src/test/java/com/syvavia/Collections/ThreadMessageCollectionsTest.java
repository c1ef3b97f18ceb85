package com.syvavia.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.TestServer;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadMessageCollectionsTest {
    private Realm realm;
    private String gid;
    private String uid;

    @Before
    public void open() throws Exception {
        TestServer.start();
        realm = RealmLogger.getRealmInstance();
        TestServer.signUp("Lea");
        uid = Account.getAccount(realm).db.getUser().get_id();
        final JSONObject group = (JSONObject) TestServer.call("group.create",
                new Object[]{new JSONObject().put("name", "Paging"), new JSONArray().put(uid), false});
        realm.executeTransaction(r -> Group.createOrUpdate(r, group));
        gid = group.getString("_id");
    }

    public static class States extends ArrayList<QueryState> {
        public void onEvent(QueryState state) {
            add(state);
        }
    }

    @After
    public void close() {
        RealmLogger.closeRealm(realm);
    }

    private String topic(String name) throws Exception {
        String tid = new ObjectId().toString();
        TestServer.call("thread.sync", new JSONObject().put("_id", tid).put("gid", gid).put("name", name));
        return tid;
    }

    private void message(String tid, String text) throws Exception {
        TestServer.call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid).put("gid", gid)
                .put("uid", uid).put("type", "text").put("data", text).put("deleted", false));
    }

    // J22: topics come in pages of 15, the discussion thread left out
    @Test
    public void topicsInPagesOfFifteen() throws Exception {
        for (int i = 0; i < 16; i++) topic("Topic " + i);
        States states = new States();
        ThreadCollection collection = new ThreadCollection(realm);
        collection.queryStateEventBus.register(states);
        collection.setupAndLoadInitialDataWithGroup(gid);
        TestServer.waitFor(() -> collection.threadCount() == 15);
        assertEquals("Topic 15", collection.threadForIndex(0).getName());
        collection.loadMoreOldThreads();
        TestServer.waitFor(() -> collection.threadCount() == 16 && states.contains(QueryState.NoMoreOldItems));
        for (int i = 0; i < 16; i++) assertTrue(!"discussion".equals(collection.threadForIndex(i).getType()));
        collection.cleanUp();
    }

    // J29, J7: messages paged back by segment, and a search hit stored with its thread
    @Test
    public void messagesPagedBackAndSearched() throws Exception {
        String tid = topic("Long");
        for (int i = 0; i < 35; i++) message(tid, "Line " + i + (i == 3 ? " about the zebra" : ""));
        States states = new States();
        MessageCollection collection = new MessageCollection(realm);
        collection.queryStateEventBus.register(states);
        collection.setupAndLoadInitialDataWithThread(tid, null);
        TestServer.waitFor(() -> states.contains(QueryState.NotQuerying));
        assertEquals(30, collection.messageCount());
        assertEquals(5, collection.messageForIndex(0).getThreadSegment());
        assertEquals("Line 34", collection.messageForIndex(29).getData());
        collection.loadOldMessages();
        TestServer.waitFor(() -> states.contains(QueryState.NoMoreOldItems));
        assertEquals(35, collection.messageCount());
        assertEquals(0, collection.messageForIndex(0).getThreadSegment());
        collection.cleanUp();

        // the hit is no longer stored here, so it has to come from the server
        realm.executeTransaction(r -> r.where(com.syvavia.Models.MessageDB.class).contains("data", "zebra").findFirst().removeFromRealm());
        final List<MessageSearchResults.SearchResult> hits = new ArrayList<>();
        MessageSearchResults search = new MessageSearchResults();
        search.performSearch("ZEBRA", null, new MessageSearchResults.SearchResultCallback() {
            @Override
            public void progress(String error, ArrayList<MessageSearchResults.SearchResult> searchResults, boolean wasLocalData) {
                hits.clear();
                hits.addAll(searchResults);
            }
        });
        TestServer.waitFor(() -> !hits.isEmpty() && hits.get(0).message != null);
        assertEquals("Line 3 about the zebra", hits.get(0).message.getData());
        assertEquals("Long", hits.get(0).thread.getName());
        search.cleanUp();
    }

    // J10: the network's people, paged, with me among them
    @Test
    public void networkPeople() {
        com.syvavia.People.UserCollection people = new com.syvavia.People.UserCollection();
        people.setupAndLoadInitialData(realm);
        TestServer.waitFor(() -> people.userCount() > 0);
        boolean meListed = false;
        for (int i = 0; i < people.userCount(); i++) meListed |= uid.equals(people.userForIndex(i).get_id());
        assertTrue(meListed);
        people.cleanUp();
    }
}
