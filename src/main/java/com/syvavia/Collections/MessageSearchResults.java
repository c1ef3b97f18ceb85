/*
 * Searches messages and thread names for a term, answering first from the local Realm and again
 * after the server's matches have been written into it. performSearch records the term and group
 * in fields and returns a cached list when its key is present. Otherwise it builds a list with
 * updateSearchResults, then calls the "search.messages" RPC, upserts the reply with
 * handleSearchResults and reruns the local query. A reply for a term that is no longer current is
 * still cached under its own key but not delivered.
 */
package com.syvavia.Collections;

import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSearchResults {
    private static final int LOCAL_RECORDS_SEARCH_LIMIT = 5;
    private static final String TAG = "MESSAGE_SEARCH_RESULT";
    /**
     * Set by cleanUp; server replies that arrive afterwards are dropped without touching Realm or
     * the callback.
     */
    private volatile boolean cleanedUp;
    private Group group;

    /**
     * Key of the latest search, "group:<id>:<term>" or "all:<term>", so one term searched in two
     * groups, or in a group and everywhere, is cached separately.
     */
    private String memoizeKey;

    private String searchTerm;

    /**
     * Orders by message creation time, oldest first, with results lacking a message ahead of all
     * others; created times 300, none and 100 end up as none, 100, 300.
     */
    final Comparator<SearchResult> searchResultComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {
            if (lhs.message == null) {
                return rhs.message == null ? 0 : -1;
            } else if (rhs.message == null || lhs.message.getCreated() > rhs.message.getCreated()) {
                return 1;
            } else {
                return lhs.message.getCreated() < rhs.message.getCreated() ? -1 : 0;
            }
        }
    };

    private Realm realm;

    LruCache<String, ArrayList<SearchResult>> memoizedResults;

    public MessageSearchResults() {
        realm = RealmLogger.getRealmInstance();
        memoizedResults = new LruCache<>(5);
    }

    /**
     * Sets cleanedUp before closing Realm so a late server reply skips its queries instead of
     * using the closed instance.
     */
    public void cleanUp() {
        cleanedUp = true;
        clearResultCache();
        RealmLogger.closeRealm(realm);
    }

    public void clearResultCache() {
        memoizedResults.evictAll();
    }

    /**
     * A cache hit is delivered at once and sends no request. An empty term with no cached entry
     * does nothing at all. Otherwise the callback can fire twice, with local matches and then
     * after the server reply, both times with an empty error and wasLocalData true.
     */
    public void performSearch(final String passedSearchTerm, Group group, final SearchResultCallback callback) {
        searchTerm = passedSearchTerm;
        this.group = group;

        if (group != null) {
            memoizeKey = "group:" + group.db.get_id() + ":" + passedSearchTerm;
        } else {
            memoizeKey = "all:" + passedSearchTerm;
        }
        // Captured so the reply is cached under this search's key even after a newer search has
        // replaced memoizeKey.
        final String key = memoizeKey;

        ArrayList<SearchResult> memoizedResult = memoizedResults.get(memoizeKey);
        if (memoizedResult != null) {
            callback.progress("", memoizedResult, true);
        } else {

            if(!TextUtils.isEmpty(passedSearchTerm)){

                ArrayList<SearchResult> searchResultsToReturn = updateSearchResults(passedSearchTerm, key);
                // Holds here, since searchTerm was assigned earlier in this same call; the test
                // matters in the reply handler.
                if (searchTerm.equals(passedSearchTerm)) {
                    callback.progress("", searchResultsToReturn, true);
                }

                // The group id, or null for an all-groups search, goes with the term. An error is
                // only logged, so the caller keeps the local results and gets no second callback.
                AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("search.messages", new Object[]{passedSearchTerm, group != null ? group.db.get_id() : null}, new JSONStream.StandardRpcCallback() {
                    @Override
                    public void error(String errorMessage) {
                        Log.e("MessageSearchResults", "Error while searching");
                    }

                    @Override
                    public void result(Object result) {
                        if (!cleanedUp) {
                            if (!(result instanceof JSONArray)) {
                                Log.e("MessageSearchResults", "Error with type of Results: " + result.getClass().toString());
                            } else {
                                final JSONArray resultArray = (JSONArray) result;
                                // This separate instance does the writes and is closed afterwards;
                                // the rerun below queries the object's own realm field.
                                Realm realm = RealmLogger.getRealmInstance();
                                handleSearchResults(realm, resultArray);
                                ArrayList<SearchResult> searchResultsToReturn = updateSearchResults(passedSearchTerm, key);
                                // A newer performSearch has changed searchTerm meanwhile, so this
                                // stale list is cached but not sent.
                                if (searchTerm.equals(passedSearchTerm)) {
                                    callback.progress("", searchResultsToReturn, true);
                                }
                                RealmLogger.closeRealm(realm);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Builds results from local data only and stores them under the term's key. It runs before
     * and after the server rows are written, so the second pass overwrites the first entry.
     */
    ArrayList<SearchResult> updateSearchResults(String passedSearchTerm, String key) {

        // Message ids already added, so a thread-name match whose oldest message is also a text
        // match is not listed twice.
        HashSet<String> messagesDisplayed = new HashSet<>();

        ArrayList<SearchResult> searchResultsToReturn = new ArrayList<>();

        RealmResults<MessageDB> messageSearchResults;

        if (group != null) {
            // Case-insensitive substring match on undeleted text messages, newest first; the loop
            // uses at most 30.
            messageSearchResults = realm.where(MessageDB.class).equalTo("deleted", false).equalTo("gid", group.db.get_id()).equalTo("type", "text").contains("data", passedSearchTerm, false).findAllSorted("created", false);
        } else {
            messageSearchResults = realm.where(MessageDB.class).equalTo("deleted", false).equalTo("type", "text").contains("data", passedSearchTerm, false).findAllSorted("created", false);
        }

        for (int i = 0; i < messageSearchResults.size() && i < 30; i++) {
            MessageDB messageDB = messageSearchResults.get(i);
            ThreadDB threadDB = realm.where(ThreadDB.class).equalTo("_id", messageDB.getTid()).findFirst();
            GroupDB groupDB = null;

            if (threadDB != null) {
                groupDB = realm.where(GroupDB.class).equalTo("_id", threadDB.getGid()).findFirst();
            }

            // Messages whose thread or group is not in Realm are skipped, so every message match
            // carries both.
            if (groupDB != null) {
                SearchResult searchResult = new SearchResult();
                searchResult.message = messageDB;
                searchResult.thread = threadDB;
                searchResult.group = groupDB;

                // Sorted newest first, so first() is the message just before the match in its
                // thread; messagesAfter sorts oldest first, so its first() is the one just after.
                // Messages at 10, 20 and 30 with a match at 20 give 10 and 30.
                RealmResults<MessageDB> messagesBefore = realm.where(MessageDB.class).equalTo("tid", messageDB.getTid()).lessThan("created", messageDB.getCreated()).findAllSorted("created", false);

                if (messagesBefore.size() > 0) {
                    searchResult.messageBefore = messagesBefore.first();
                }

                RealmResults<MessageDB> messagesAfter = realm.where(MessageDB.class).equalTo("tid", messageDB.getTid()).greaterThan("created", messageDB.getCreated()).findAllSorted("created", true);
                if (messagesAfter.size() > 0) {
                    searchResult.messageAfter = messagesAfter.first();
                }

                if (!messagesDisplayed.contains(searchResult.message.get_id())) {
                    messagesDisplayed.add(searchResult.message.get_id());
                    searchResultsToReturn.add(searchResult);
                }
            }
        }

        RealmResults<ThreadDB> threadSearchResults;

        if (group != null) {
            // Threads whose name contains the term, most recently active first, also capped at 30,
            // so at most 60 results come back.
            threadSearchResults = realm.where(ThreadDB.class).equalTo("gid", group.db.get_id()).contains("name", passedSearchTerm, false).findAllSorted("lastActivity", false);
        } else {
            threadSearchResults = realm.where(ThreadDB.class).contains("name", passedSearchTerm, false).findAllSorted("lastActivity", false);
        }

        for (int i = 0; i < threadSearchResults.size() && i < 30; i++) {
            ThreadDB threadDB = threadSearchResults.get(i);

            GroupDB groupDB = null;

            if (threadDB != null) {
                groupDB = realm.where(GroupDB.class).equalTo("_id", threadDB.getGid()).findFirst();
            }

            if (groupDB != null) {
                SearchResult searchResult = new SearchResult();
                searchResult.thread = threadDB;
                searchResult.group = groupDB;

                RealmResults<MessageDB> threadMessages = realm.where(MessageDB.class).equalTo("tid", threadDB.get_id()).findAllSorted("created", false);

                // The list runs newest first, so last() is the thread's oldest message;
                // messageBefore and messageAfter stay unset for thread matches.
                if (threadMessages.size() > 0) {
                    searchResult.message = threadMessages.last();
                }

                if (searchResult.message != null) {
                    RealmResults<MessageDB> messagesBefore = realm.where(MessageDB.class).equalTo("tid", threadDB.get_id()).lessThan("created", searchResult.message.getCreated()).findAllSorted("created", false);
                    if (!messagesDisplayed.contains(searchResult.message.get_id())) {
                        messagesDisplayed.add(searchResult.message.get_id());
                        searchResultsToReturn.add(searchResult);
                    }
                } else {
                    // A thread with no local messages is still listed with a null message, which
                    // the comparator puts first.
                    searchResultsToReturn.add(searchResult);
                }
            }
        }

        Collections.sort(searchResultsToReturn, searchResultComparator);

        memoizedResults.put(key, searchResultsToReturn);

        return searchResultsToReturn;
    }

    /**
     * Upserts each entry's message, thread and group, plus the first element of its messagesBefore
     * and messagesAfter arrays, in one transaction committed after the loop. Non-object entries
     * are skipped; an empty array opens no transaction.
     */
    private List<SearchResult> handleSearchResults(Realm realm, JSONArray results) {
        List<SearchResult> ret = new ArrayList();

        if (results.length() > 0) {
            realm.beginTransaction();
            for (int i = 0; i < results.length(); i++) {
                JSONObject entry = results.optJSONObject(i);
                if (entry != null) {
                    SearchResult result = new SearchResult();
                    result.message = Message.createOrUpdate(realm, entry.optJSONObject("message")).db;
                    result.thread = com.syvavia.Models.Thread.createOrUpdate(realm, entry.optJSONObject("thread")).db;
                    result.group = Group.createOrUpdate(realm, entry.optJSONObject("group")).db;

                    JSONArray messagesBefore = entry.optJSONArray("messagesBefore");
                    if (messagesBefore.length() > 0) {
                        result.messageBefore = Message.createOrUpdate(realm, messagesBefore.optJSONObject(0)).db;
                    }

                    JSONArray messagesAfter = entry.optJSONArray("messagesAfter");
                    if (messagesAfter.length() > 0) {
                        result.messageAfter = Message.createOrUpdate(realm, messagesAfter.optJSONObject(0)).db;
                    }

                    ret.add(result);
                }
            }

            realm.commitTransaction();
        }
        return ret;
    }

    /**
     * performSearch passes an empty error and wasLocalData true on every call, including the one
     * after the server reply.
     */
    public static abstract class SearchResultCallback {
        public abstract void progress(String error, ArrayList<SearchResult> searchResults, boolean wasLocalData);
    }

    /**
     * For a message match: the message, its thread, group and nearest neighbours in time. For a
     * thread-name match: the thread's oldest local message or null, without neighbours.
     */
    public static class SearchResult {
        public MessageDB message;
        public ThreadDB thread;
        public GroupDB group;
        public MessageDB messageBefore;
        public MessageDB messageAfter;
    }
}
