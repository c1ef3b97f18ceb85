/*
 * Manages one chat thread's messages in a Realm database and relays typing alerts over a JSON
 * stream. Each edit, delete, retry or new message runs in a Realm transaction that sets a sync
 * state, and then SyncEventBus is told that a sync is needed. When the controller is built without
 * a thread id, the first new message creates the thread from the group id and name given to
 * setCreateThreadContext, and the listener gets the new id. Incoming "thread.typeAlert" events
 * from other users are timestamped, expire after 1500 ms, and are summed up as TypeAlertEvents on
 * typeAlertEventBus. The constructor binds the stream callback and cleanUp unbinds it, so every
 * controller should be cleaned up.
 */
package com.syvavia.Thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.syvavia.App.AppManager;
import com.syvavia.EventBus.SyncEventBus;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.LocalMediaStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ThreadViewController {

    public static final String TAG = "MESSAGE_LIST_CONTROLLER";

    private Realm realm;
    private String threadId; //nil if creation is defered untill first message
    private String threadNameForCreation;
    private String groupIdForCreation;
    private ThreadCreatedListener delegate;

    /**
     * Typing entries older than this are dropped, and outgoing alerts are throttled to half of it,
     * 750 ms.
     */
    private static final int MILLIS_THREAD_TYPING_INTERVAL = 1500;
    /**
     * Maps a user id to the time, in milliseconds, of the last typing alert received from that
     * user.
     */
    private HashMap<String, Long> typingUsersMap = new HashMap<>();
    /**
     * Static, so the throttle is shared by every controller: an alert sent from one thread
     * suppresses alerts from any other thread for the next 750 ms.
     */
    private static long lastSentEvent = 0;
    /**
     * Main-looper handler used to run the table update again after the interval, so expired
     * typists disappear even when no new alert arrives.
     */
    private Handler mainHandler;
    public EventBus typeAlertEventBus;

    // MARK: - Life Cycle
    public ThreadViewController(String threadId, Realm realm) {
        super();
        this.realm = realm;
        this.threadId = threadId;
        mainHandler = new Handler(Looper.getMainLooper());
        typeAlertEventBus = new EventBus();
        // Binding happens here, so cleanUp must run before the controller is dropped.
        registerForTypeAlertEvents();
    }

    public void cleanUp() {
        unregisterTypeAlertEvents();
    }

    // MARK: - Messages management
    public void deleteMessage(final String messageId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MessageDB message = Message.findById(realm, messageId);
                if (message != null) {
                    message.setDeleted(true);
                    // Soft delete: the row stays, flagged as deleted with sync state 1, so the
                    // sync requested below can send the change.
                    message.setSyncState(1);
                    GroupDB group = Group.findById(realm, message.getGid());
                    if (message.getType().equals("picture") && group != null) {
                        int curMedia = group.getMediaCount();
                        curMedia -= 1;
                        // Clamp at zero: deleting a picture when the count is 0 gives -1, which is
                        // stored as 0.
                        if (curMedia <= 0) {
                            curMedia = 0;
                        }
                        group.setMediaCount(curMedia);
                    }
                }
            }
        });
        // Sent after the transaction commits, even when no message matched the id.
        SyncEventBus.notifySyncNeeded(MessageDB.class);
    }

    public void updateData(final String edited, final String messageId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MessageDB message = Message.findById(realm, messageId);
                if (message != null) {
                    message.setData(edited);
                    message.setSyncState(1);
                }
            }
        });
        SyncEventBus.notifySyncNeeded(MessageDB.class);
    }

    public void retrySending(final String messageId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MessageDB message = Message.findById(realm, messageId);
                if (message != null) {
                    // Only the sync state is reset; data stays the same, so the next sync tries
                    // the same message again.
                    message.setSyncState(1);
                }
            }
        });
        SyncEventBus.notifySyncNeeded(MessageDB.class);
    }

    public void sendAckMessage() {
        // Text, ack and sticker messages start with sync state 1, while picture messages start
        // with 2.
        createWithType("ack", "[ack]", 0, 1);
    }

    public void sendTextMessage(String text) {
        createWithType("text", text, 0, 1);
    }

    public void prepareThumbnailImageMessage(Bitmap cachedImage) {
        // create the message
        Message message =
                createWithType("picture", "", (double) cachedImage.getWidth() / cachedImage.getHeight(),
                        2);
        if (message == null) {
            return;
        }
        // Both caches are keyed by the new message id, so the picture can be shown from memory or
        // local storage.
        ImageLoader.getInstance().getMemoryCache().put(message.db.get_id() + "", cachedImage);
        LocalMediaStore.getInstance().putImage(cachedImage, message.db.get_id());
    }

    public void sendSticker(String stickerUrl) {
        createWithType("sticker", stickerUrl, 0, 1);
    }

    public void removePreparedMessage(String messageId) {
        // Removes the row outright, unlike deleteMessage, and requests no sync.
        MessageDB message = Message.findById(realm, messageId);
        if (message != null) {
            realm.beginTransaction();
            message.removeFromRealm();
            realm.commitTransaction();
        }
    }

    public Message createWithType(String messageType, String data, double ratio, int sync) {
        // Returns null, and creates nothing, when the account has no user or user id, or when
        // there is no thread and none can be made.
        if (Account.getAccount(realm).db.getUser() == null || Account.getAccount(realm).db.getUser().get_id() == null) {
            return null;
        }

        // create thread if needed
        createThreadIfNeeded();

        // createThreadIfNeeded may just have set threadId; if no thread exists yet, nothing is
        // written.
        ThreadDB thread = com.syvavia.Models.Thread.findById(realm, threadId);
        if (thread == null) {
            return null;
        }
        realm.beginTransaction();

        MessageDB message = realm.createObject(MessageDB.class);
        // Every message gets a fresh ObjectId string as its id.
        message.set_id(new ObjectId().toString());
        message.setUid(Account.getAccount(realm).db.getUser().get_id());
        message.setTid(thread.get_id());
        message.setGid(thread.getGid());
        message.setType(messageType);
        message.setData(data);
        message.setRatio(ratio);
        message.setCreated(AppManager.getInstance().getServerAdjustedCurrentTime());
        message.setSyncState(sync);
        message.setThreadSegment(-1);
        // Message, thread and group activity times are written in one transaction, so they commit
        // together or not at all.
        thread.setLastActivity(message.getCreated());

        // Reset to 1 on every new message.
        thread.setReadByCount(1);
        GroupDB group = Group.findById(realm, thread.getGid());
        if (group != null) {
            group.setLastActivity(message.getCreated());
        }

        if (messageType.equals("picture") && group != null) {
            // Matches the decrement in deleteMessage, so the media count follows the number of
            // picture messages.
            group.setMediaCount(group.getMediaCount() + 1);
        }
        realm.commitTransaction();
        SyncEventBus.notifySyncNeeded(message.getClass());
        return new Message(realm, message);
    }

    // MARK: - Thread creation on demand
    public void createThreadIfNeeded() {
        // Acts only when there is no thread id; if the group is missing, threadId stays null and
        // createWithType returns null.
        if (threadId == null) {
            GroupDB group = Group.findById(realm, groupIdForCreation);
            if (group != null) {
                createThreadWithName(realm, group, threadNameForCreation);
                if (delegate != null) {
                    delegate.threadCreated(threadId);
                }
            }
        }
    }

    private void createThreadWithName(Realm realm, GroupDB group, String threadName) {
        if (Account.getAccount(realm).db.getUser() == null || Account.getAccount(realm).db.getUser().get_id() == null) {
            return;
        }
        realm.beginTransaction();
        ThreadDB thread = realm.createObject(ThreadDB.class);
        thread.set_id(new ObjectId().toString());
        thread.setUid(Account.getAccount(realm).db.getUser().get_id());
        thread.setGid(group.get_id());
        thread.setName(threadName);
        thread.setLastActivity(AppManager.getInstance().getServerAdjustedCurrentTime());
        thread.setSyncState(1);
        group.setLastActivity(thread.getLastActivity());
        com.syvavia.Models.Thread result = new com.syvavia.Models.Thread(realm, thread);
        realm.commitTransaction();
        SyncEventBus.notifySyncNeeded(thread.getClass());
        // Set after commit; from now on, sendTypeAlert and incoming alerts match this thread.
        threadId = result.db.get_id();
    }

    public interface ThreadCreatedListener {
        void threadCreated(String threadId);
    }

    /**
     * Must be called before the first message when the controller was built with a null thread id.
     */
    public void setCreateThreadContext(String threadName, String groupId, ThreadCreatedListener delegate) {
        this.threadNameForCreation = threadName;
        this.groupIdForCreation = groupId;
        this.delegate = delegate;
    }

    // MARK: - Typing alert
    public void sendTypeAlert() {
        if (this.threadId != null) {
            long now = new Date().getTime();
            // Example: last alert sent at 10000 ms; typing at 10600 gives 600, not over 750, so it
            // is skipped; typing at 10800 sends it.
            if (lastSentEvent == 0 || (now - lastSentEvent) > MILLIS_THREAD_TYPING_INTERVAL / 2) {
                AppManager.getInstance().stream
                        .rpcWithParametersAndStandardCallback("thread.typeAlert", new Object[]{this.threadId}, null);
                lastSentEvent = now;
            }
        }
    }

    private void registerForTypeAlertEvents() {
        AppManager.getInstance().stream.bindWithCallback("thread.typeAlert", new JSONStream.StreamRunnable() {
            @Override
            public void run() {
                // The first result holds the thread id under "tid" and the sender under "user".
                JSONObject data = results.optJSONObject(0);
                String tId = data.optString("tid");
                // Alerts for other threads are dropped; while threadId is null, no alert can
                // match.
                if (tId.equals(ThreadViewController.this.threadId)) {
                    final JSONObject userJSON = data.optJSONObject("user");
                    final String id = userJSON.optString("_id");
                    UserDB user = User.findById(realm, id);
                    // An unknown sender is stored from the embedded JSON and then read back, so
                    // the self check below has a row to use.
                    if (user == null) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                User.createOrUpdate(realm, userJSON);
                            }
                        });
                        user = User.findById(realm, id);
                    }
                    // The user's own echoed alerts never show as typing.
                    if (!new User(realm, user).isSelf()) {
                        typingUsersMap.put(id, new Date().getTime());
                        updateTypingUsersTable();
                        // Second pass after the interval: for an alert at 0 ms, the run at 1500 ms
                        // or later removes that user unless a newer alert came in.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateTypingUsersTable();
                            }
                        }, MILLIS_THREAD_TYPING_INTERVAL);
                    }
                }
            }
        });
    }

    private void updateTypingUsersTable() {
        long now = new Date().getTime();
        Iterator<Map.Entry<String, Long>> iterator = typingUsersMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // The check is >= so an entry exactly 1500 ms old counts as expired.
            if ((now - entry.getValue()) >= MILLIS_THREAD_TYPING_INTERVAL) {
                iterator.remove();
            }
        }
        int count = typingUsersMap.size();
        UserDB userDB = null;
        if (count > 0) {
            // HashMap order is not defined, so when several users type, the name shown is an
            // arbitrary one of them and count gives the total.
            String id = typingUsersMap.keySet().iterator().next();
            userDB = User.findById(realm, id);
        }
        TypeAlertEvent typeAlertEvent =
                new TypeAlertEvent(count, userDB != null ? new User(realm, userDB).shortName() : null);
        // Posted on this controller's own EventBus, so subscribers must register on
        // typeAlertEventBus, not the default bus.
        typeAlertEventBus.post(typeAlertEvent);
    }

    /**
     * Inner class, so each instance holds a reference to its controller.
     */
    public class TypeAlertEvent {
        public int typeCount;
        public String name;

        public TypeAlertEvent(int typeCount, String name) {
            this.typeCount = typeCount;
            this.name = name;
        }
    }

    private void unregisterTypeAlertEvents() {
        // Unbinds by event name alone.
        AppManager.getInstance().stream.unbind("thread.typeAlert");
    }
}
