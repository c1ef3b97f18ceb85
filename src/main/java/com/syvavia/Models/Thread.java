/*
 * Wraps a stored ThreadDB together with the realm it was read from, giving queries over the
 * thread's messages, read marking and server sync. createOrUpdate merges server JSON into the
 * local record and also stores any embedded user and last message through User and Message. sync
 * sends the thread with the stream RPC "thread.sync" and, in its reply, stores the server data and
 * moves the sync state to 0 on success or 3 on failure, keeping state 1 when the record was queued
 * again meanwhile. markAsRead and the sync replies open their own transactions, while
 * createOrUpdate and updateParentLastActivity write without one and need the caller's.
 */
package com.syvavia.Models;

import com.syvavia.App.AppManager;
import com.syvavia.EventBus.AuthState;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Thread {
    private static String TAG = "THREAD_MODEL";

    public ThreadDB db;
    /**
     * Realm used for every query and transaction of this wrapper; db must belong to this same
     * realm.
     */
    private Realm realm;

    public Thread(Realm realm, ThreadDB db) {
        this.db = db;
        this.realm = realm;
    }

    public static ThreadDB findById(Realm realm, String id) {
        return realm.where(ThreadDB.class).equalTo("_id", id).findFirst();
    }

    /**
     * A new record is built from the whole JSON, while an existing one only gets the fields copied
     * by update; Realm needs a write transaction around this call.
     */
    public static Thread createOrUpdate(Realm realm, JSONObject data) {
        ThreadDB threadDB = realm.where(ThreadDB.class).equalTo("_id", data.optString("_id")).findFirst();
        if (threadDB == null) {
            threadDB = realm.createObjectFromJson(ThreadDB.class, data);
        } else {
            update(threadDB, data);
        }

        // also check for and save user if data is available
        JSONObject userData = data.optJSONObject("user");
        if (userData != null) {
            User.createOrUpdate(realm, userData);
        }

        // if the thread has a last message, save it
        JSONObject lastMessageData = data.optJSONObject("lastMessage");
        if (lastMessageData != null) {
            Message.createOrUpdate(realm, lastMessageData);
        }
        return new Thread(realm, threadDB);
    }

    /**
     * Missing keys overwrite fields with defaults: optString gives an empty string and optLong or
     * optInt give 0, so a reply without "unreadCount" resets it to 0.
     */
    private static void update(ThreadDB threadDB, JSONObject data) {
        threadDB.setName(data.optString("name"));
        threadDB.setType(data.optString("type"));
        threadDB.setGid(data.optString("gid"));
        threadDB.setUid(data.optString("uid"));
        threadDB.setLastActivity(data.optLong("lastActivity"));
        threadDB.setOpenCount(data.optInt("openCount"));
        threadDB.setReadByCount(data.optInt("readByCount"));
        threadDB.setUnreadCount(data.optInt("unreadCount"));
    }

    public boolean isGeneralDiscussionThread() {
        return db.getType().equals("discussion");
    }

    /**
     * False when no user record matches the thread's uid; otherwise the user is compared with the
     * account user.
     */
    public boolean isMine() {
        User user = getUser();
        return (user.db == null) ? false : getUser().isSelf();
    }

    public User getUser() {
        UserDB udb = realm.where(UserDB.class).equalTo("_id", db.getUid()).findFirst();
        return new User(realm, udb);
    }

    /**
     * The local unread count is cleared in its own transaction before the server is told; with a
     * null callback the server reply is not handled here.
     */
    public void markAsRead() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                db.setUnreadCount(0);
            }
        });
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("thread.markRead", db.get_id(), null);
    }

    public Message getLastMessage() {
        // Sorted by created, newest first, so first() is the latest message; null when the thread
        // has none.
        RealmResults<MessageDB> messages = realm.where(MessageDB.class).equalTo("tid", db.get_id()).findAllSorted("created", false);
        return (!messages.isEmpty()) ? new Message(realm, messages.first()) : null;
    }

    public ArrayList<MessageDB> lastMessagesWithLimit(int limit) {
        RealmResults<MessageDB> messageDBs;
        ArrayList<MessageDB> ret;

        // Newest first; at most limit records are copied, and a limit of zero or below gives an
        // empty list.
        messageDBs = realm.where(MessageDB.class).equalTo("tid", db.get_id()).findAllSorted("created", false);
        ret = new ArrayList<>(messageDBs.size());
        for (int i = 0; i < Math.min(messageDBs.size(), limit); i++) {
            ret.add(messageDBs.get(i));
        }

        return ret;
    }

    public ArrayList<MessageDB> imageMessagesWithLimit(int limit) {
        RealmResults<MessageDB> messageDBs;
        ArrayList<MessageDB> ret;

        // Keeps only undeleted picture messages posted by the thread's own uid, oldest first.
        // limit bounds both threadSegment and the list size: with limit 3, only segments below 3
        // match and at most 3 are returned.
        messageDBs = realm.where(MessageDB.class)
                .equalTo("tid", db.get_id())
                .equalTo("uid", db.getUid())
                .equalTo("type", "picture")
                .lessThan("threadSegment", limit)
                .equalTo("deleted", false)
                .findAllSorted("created", true);
        ret = new ArrayList<MessageDB>(messageDBs.size());
        for (int i = 0; i < Math.min(messageDBs.size(), limit); i++) {
            ret.add(messageDBs.get(i));
        }

        return ret;
    }

    public int imageMessageCountWithLimit(int limit) {
        RealmResults<MessageDB> messageDBs;

        messageDBs = realm.where(MessageDB.class)
                .equalTo("tid", db.get_id())
                .equalTo("uid", db.getUid())
                .equalTo("type", "picture")
                .lessThan("threadSegment", limit)
                .equalTo("deleted", false)
                .findAllSorted("created", true);

        // Counts every match of the same query as imageMessagesWithLimit, without capping the
        // count at limit.
        return messageDBs.size();
    }

    public void sync(final CallbackWithError callback) {
        final Thread thread = this;
        // The payload carries the thread's _id, gid and name, plus a server-adjusted current time
        // as created.
        JSONObject threadToSendHash = new JSONObject(new HashMap()
        {{
                put("_id", thread.db.get_id());
                put("gid", thread.db.getGid());
                put("name", thread.db.getName());
                put("created", AppManager.getInstance().getServerAdjustedCurrentTime());
            }});
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("thread.sync", threadToSendHash, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                // Replies arriving while the auth state is AuthStateNone change nothing and never
                // run the callback.
                if (AppManager.getInstance().getAuthState() != AuthState.AuthStateNone) {
                    // A result that is not a JSONObject leaves the sync state as it is and runs no
                    // callback.
                    if (result instanceof JSONObject) {
                        final JSONObject resultObject = (JSONObject) result;
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // create or update local thread with the server data
                                Thread.createOrUpdate(realm, resultObject);
                                // mark as sent unless it was queued again meanwhile
                                if (db.getSyncState() != 1)
                                    db.setSyncState(0);
                            }
                        });
                        if (callback != null) {
                            callback.run(true, null);
                        }
                    }
                }
            }

            @Override
            public void error(String errorMessage) {
                if (AppManager.getInstance().getAuthState() != AuthState.AuthStateNone) {
                    // Only a record that was not queued again (state 1) is marked failed (3); the
                    // callback reports the error either way.
                    if (db.getSyncState() != 1) {
                        // mark the thread as not sent
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                db.setSyncState(3);
                            }
                        });
                    }

                    if (callback != null) {
                        callback.run(false, errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Raises the parent group's lastActivity only when the thread is newer and unarchives it:
     * thread 500 against group 400 sets the group to 500, thread 300 leaves it alone. Writes
     * happen without a transaction, so the caller must hold one.
     */
    public void updateParentLastActivity() {
        GroupDB parent = Group.findById(realm, db.getGid());
        if (parent != null) {
            if(db.getLastActivity() > parent.getLastActivity()) {
                parent.setLastActivity(db.getLastActivity());
                parent.setArchived(false);
            }
        }
    }
}
