/*
 * Keeps a page-limited live list of one group's non-discussion threads from Realm and fills Realm
 * from the server's "thread.query" RPC. setupAndLoadInitialDataWithGroup must run first: it builds
 * the query and change listener and fetches the first page; loadMoreOldThreads fetches later pages
 * by skip. Replies are written on a background thread by handleServerData, which then posts true
 * to itemsUpdated and reports a QueryState on queryStateEventBus through setLoadingThreads.
 * loadMoreOldThreads starts no request while one is pending.
 */
package com.syvavia.Collections;

import android.os.Handler;
import android.os.Looper;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Stream.JSONStream;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadCollection {
    private static final String TAG = ThreadCollection.class.getSimpleName();
    /**
     * Used both as the request limit and as the step by which recordsToDisplay grows.
     */
    private static final int recordsPerPage = 15;
    public EventBus itemsUpdated;
    public EventBus queryStateEventBus;
    Realm realm;
    RealmResults threads;
    private String groupId;
    /**
     * Upper bound on the rows threadCount exposes; one page at first, one page more per
     * loadMoreOldThreads.
     */
    private int recordsToDisplay = 0;
    /**
     * Set when a reply holds less than a full page; it stops loadMoreOldThreads and selects the
     * finished states in setLoadingThreads.
     */
    private AtomicBoolean noMoreOldThreads = new AtomicBoolean(false);
    private AtomicBoolean noItems = new AtomicBoolean(false);
    private AtomicBoolean loadingThreads = new AtomicBoolean(false);
    /**
     * Volatile because the background writer reads it; once set, the listener and the writer stop
     * posting to itemsUpdated.
     */
    private volatile boolean cleanedUp = false;
    private RealmChangeListener realmChangeListener;

    public ThreadCollection(Realm realm) {
        this.realm = realm;

        this.itemsUpdated = new EventBus();
        this.queryStateEventBus = new EventBus();
        recordsToDisplay = recordsPerPage;
    }

    public void cleanUp() {
        cleanedUp = true;
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
    }

    /**
     * Realm instances are tied to the thread that opened them, so the writes use a background
     * thread with its own instance. An empty array starts no thread and posts no update.
     */
    public void handleServerData(final JSONArray data) {
        if (data.length() != 0) {
            Thread backgroundThread = new Thread() {
                @Override
                public void run() {

                    Realm backgroundThreadRealm = RealmLogger.getRealmInstance();

                    backgroundThreadRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (int i = 0; i < data.length(); i++) {
                                com.syvavia.Models.Thread.createOrUpdate(realm, data.optJSONObject(i));
                            }
                        }
                    });

                    if (!cleanedUp) {
                        itemsUpdated.post(true);
                    }
                    // the load ends on the main thread after the commit shows there, so a list still at its
                    // end loads no page more meanwhile
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingThreads(false);
                        }
                    });

                    RealmLogger.closeRealm(backgroundThreadRealm);
                }
            };
            backgroundThread.start();

        } else {
            setLoadingThreads(false);
        }
    }

    public void setupAndLoadInitialDataWithGroup(final String groupId) {
        this.groupId = groupId;

        // Fires on any change to this Realm, not only thread rows, and posts true so subscribers
        // re-read threadCount and threadForIndex.
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                if (!cleanedUp) {
                    itemsUpdated.post(true);
                }
            }
        };

        realm.addChangeListener(realmChangeListener);

        // Live results, most recently active first; later writes show up here without requerying.
        threads = realm.where(ThreadDB.class).equalTo("gid", this.groupId).notEqualTo("type", "discussion").findAllSorted("lastActivity", false);

        // Threads already stored locally are shown before the server answers.
        if (threads.size() > 0) {
            itemsUpdated.post(true);
        }

        final JSONObject query = new JSONObject(new HashMap() {{
            put("gid", groupId);
        }});

        final JSONObject options = new JSONObject(new HashMap() {{
            put("limit", recordsPerPage);
            put("sort", new JSONObject(new HashMap() {{
                put("lastActivity", -1);
            }}));
        }});

        // Posts Querying; every reply path below, error, wrong type or data, ends by setting
        // loading false again.
        setLoadingThreads(true);

        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("thread.query", new Object[]{query, options}, new JSONStream.StandardRpcCallback() {
            @Override
            public void error(String errorMessage) {
                setLoadingThreads(false);
            }

            @Override
            public void result(Object result) {
                if (!(result instanceof JSONArray)) {
                    setLoadingThreads(false);
                    return;
                }

                JSONArray retArr = (JSONArray) result;

                // a first page holding a single thread counts as having no items
                noItems.set(retArr.length() == 1 && recordsToDisplay == recordsPerPage);
                // Set before handleServerData, which ends the load and reads both flags to pick
                // the state; a reply of 15 rows leaves more pages possible, one of 7 ends paging.
                noMoreOldThreads.set(retArr.length() < recordsPerPage);

                handleServerData(retArr);
            }
        });

    }

    public String getGroupId() {
        return groupId;
    }

    public void loadMoreOldThreads() {
        // threads is dereferenced below, so setupAndLoadInitialDataWithGroup must have run.
        if (!noMoreOldThreads.get() && !loadingThreads.get()) {
            setLoadingThreads(true);

            final JSONObject query = new JSONObject(new HashMap() {{
                put("gid", groupId);
            }});

            final JSONObject options = new JSONObject(new HashMap() {{
                put("limit", recordsPerPage);
                // skip is read before recordsToDisplay grows below, so it counts the server's rows
                // of the pages loaded so far.
                put("skip", recordsToDisplay);
                put("sort", new JSONObject(new HashMap() {{
                    put("lastActivity", -1);
                }}));
            }});

            // each load shows a page more, which may be in realm already; the server's pages hold the
            // discussion thread too, so the shown list can be short of recordsToDisplay
            recordsToDisplay += recordsPerPage;

            // Rows Realm already holds beyond the previous limit are shown at once; with 20 local
            // threads and the limit raised to 30, the five past 15 appear before the reply.
            if (threads.size() > recordsToDisplay - recordsPerPage) {
                itemsUpdated.post(true);
            }

            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("thread.query", new Object[]{query, options}, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String errorMessage) {
                    setLoadingThreads(false);
                }

                @Override
                public void result(Object result) {
                    if (!(result instanceof JSONArray)) {
                        setLoadingThreads(false);
                        return;
                    }

                    JSONArray retArr = (JSONArray) result;

                    // a first page holding a single thread counts as having no items
                    noItems.set(retArr.length() == 1 && recordsToDisplay == recordsPerPage);
                    noMoreOldThreads.set(retArr.length() < recordsPerPage);

                    handleServerData(retArr);
                }
            });

        }
    }

    /**
     * Valid indices stay below threadCount, which caps the live results at recordsToDisplay.
     */
    public ThreadDB threadForIndex(int index) {
        return (ThreadDB) threads.get(index);
    }

    public int threadCount() {
        if (threads == null)
            return 0;
        // With 40 threads in Realm and two pages loaded this returns 30; before setup it returns
        // 0.
        return Math.min(threads.size(), recordsToDisplay);
    }

    /**
     * Turning loading on posts Querying; turning it off posts NoItems when both flags are set,
     * NoMoreOldItems when only paging has ended, and NotQuerying otherwise.
     */
    private void setLoadingThreads(boolean loadingThreads) {
        this.loadingThreads.set(loadingThreads);
        if (loadingThreads)
            this.queryStateEventBus.post(QueryState.Querying);
        else {
            if (noMoreOldThreads.get()) {
                if (noItems.get()) {
                    this.queryStateEventBus.post(QueryState.NoItems);
                } else {
                    this.queryStateEventBus.post(QueryState.NoMoreOldItems);
                }
            } else {
                this.queryStateEventBus.post(QueryState.NotQuerying);
            }
        }
    }
}
