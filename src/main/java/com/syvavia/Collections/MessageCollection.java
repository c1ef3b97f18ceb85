/*
 * Pages a thread's messages in from message.query and exposes a snapshot list for an adapter.
 * After construction with the caller's Realm, setupAndLoadInitialDataWithThread builds a live
 * query, subscribes to Realm changes and loads the first page. Each change copies the live results
 * into shown before itemsUpdated is posted. The smallest threadSegment seen, the loading flag and
 * noMoreOldMessages decide what the next request asks for. cleanUp stops posting and further
 * loads.
 */
package com.syvavia.Collections;

import com.syvavia.App.AppManager;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Stream.JSONStream;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored messages of one thread, oldest first. message.query brings the newest page, and
 * loadOldMessages the page before the oldest segment loaded so far. itemsUpdated posts true
 * whenever there are messages to show; queryStateEventBus posts the loading state.
 */
public class MessageCollection {
    /**
     * A page shorter than this tells the collection that no older messages remain.
     */
    private static final int recordsPerPage = 30;
    public EventBus itemsUpdated = new EventBus();
    public EventBus queryStateEventBus = new EventBus();
    private Realm realm;
    private String threadId;
    private String openAtMessageId;
    private RealmResults<MessageDB> messages;
    // What the list was last told about: live results would let a layout that runs before the
    // change listener see rows the adapter has not been told of.
    private List<MessageDB> shown = new ArrayList<>();
    private RealmChangeListener realmChangeListener;
    /**
     * Smallest threadSegment stored so far; -1 means no page has arrived, so the request carries
     * no before option.
     */
    private long oldestSegment = -1;
    /**
     * Allows one request in flight; calls made while it is set are ignored.
     */
    private boolean loading;
    private boolean noMoreOldMessages;
    private boolean cleanedUp;

    public MessageCollection(Realm realm) {
        this.realm = realm;
    }

    /**
     * With a message id, older pages are loaded until that message is among them.
     */
    public void setupAndLoadInitialDataWithThread(String threadId, String messageId) {
        this.threadId = threadId;
        this.openAtMessageId = messageId;
        // Ascending by created, oldest first.
        messages = realm.where(MessageDB.class).equalTo("tid", threadId).findAllSorted("created", true);
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                postItemsUpdated();
            }
        };
        realm.addChangeListener(realmChangeListener);
        postItemsUpdated();
        load();
    }

    public void loadOldMessages() {
        // Once a short page has arrived, further calls do nothing.
        if (!noMoreOldMessages) load();
    }

    private void load() {
        if (loading || cleanedUp) return;
        loading = true;
        queryStateEventBus.post(QueryState.Querying);
        JSONObject query = new JSONObject();
        JSONObject options = new JSONObject();
        try {
            query.put("tid", threadId);
            options.put("limit", recordsPerPage);
            // Example: with 120 as the oldest segment, the request asks for messages before
            // segment 120.
            if (oldestSegment >= 0) options.put("before", oldestSegment);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Captured now because the reply changes oldestSegment before the state below is chosen.
        final boolean firstPage = oldestSegment < 0;
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("message.query", new Object[]{query, options}, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                // Cleared before the checks, so the follow-up load below is not blocked by this
                // request.
                loading = false;
                if (cleanedUp || !(result instanceof JSONArray)) return;
                final JSONArray page = (JSONArray) result;
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < page.length(); i++) {
                            MessageDB message = Message.createOrUpdate(realm, page.optJSONObject(i)).db;
                            // Keeps the minimum across the page: segments 150, 121 and 135 leave
                            // 121.
                            if (oldestSegment < 0 || message.getThreadSegment() < oldestSegment) {
                                oldestSegment = message.getThreadSegment();
                            }
                        }
                    }
                });
                noMoreOldMessages = page.length() < recordsPerPage;
                // NoItems only when the first page leaves nothing stored; a first page of 12
                // messages gives NoMoreOldItems, and a full page of 30 gives NotQuerying.
                queryStateEventBus.post(firstPage && messages.isEmpty() ? QueryState.NoItems
                        : noMoreOldMessages ? QueryState.NoMoreOldItems : QueryState.NotQuerying);
                if (openAtMessageId != null && !noMoreOldMessages) {
                    MessageDB target = Message.findById(realm, openAtMessageId);
                    // Keeps loading while the target is missing or older than every page loaded; a
                    // short page ends the chain.
                    if (target == null || target.getThreadSegment() < oldestSegment) load();
                }
            }

            @Override
            public void error(String errorMessage) {
                loading = false;
                // oldestSegment is left unchanged, so the next loadOldMessages asks for the same
                // page again.
                if (!cleanedUp) queryStateEventBus.post(QueryState.NotQuerying);
            }
        });
    }

    private void postItemsUpdated() {
        if (cleanedUp) return;
        // A copy, so the adapter's list changes only here; an empty list is stored but not posted.
        shown = new ArrayList<>(messages);
        if (!shown.isEmpty()) itemsUpdated.post(true);
    }

    public int messageCount() {
        return shown.size();
    }

    public MessageDB messageForIndex(int index) {
        return shown.get(index);
    }

    public void cleanUp() {
        cleanedUp = true;
        // Only the listener is removed; the Realm stays open for its owner.
        realm.removeChangeListener(realmChangeListener);
    }
}
