package com.syvavia.Models;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.EventBus.SyncEventBus;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

// This class manages a queue for sending messages and threads from the app to the server
public class ModelSendQueue {

    private static ModelSendQueue _instance;

    /**
     * The instance is created lazily. Bus registration happens only on that first call, so events
     * are not delivered to it twice.
     */
    public static ModelSendQueue getInstance() {
        if (_instance == null) {
            _instance = new ModelSendQueue();

            // register the single instance on the event buses once
            SyncEventBus.getInstance().register(_instance);
            AuthStateEventBus.getInstance().register(_instance);
        }
        return _instance;
    }

    // we need to make sure to convert all unprocessed messages to ready-to-process messages during startup
    public void setupQueue() {
        // reset any messages and threads that were left in the sending state (2)
        Realm realm = RealmLogger.getRealmInstance();
        // Nothing will answer for a record left in state 2 from an earlier run, and execActions
        // only picks up state 1. Without this reset, such records would never be sent again.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // update all the messages to the ready to send state (1)
                RealmResults<MessageDB> messageDBs = realm.where(MessageDB.class).equalTo("syncState", 2).findAll();
                int i;
                for (i = 0; i < messageDBs.size(); i++) {
                    MessageDB messageDB = messageDBs.get(i);
                    messageDB.setSyncState(1);
                }

                // update all the threads to the ready to send state (1)
                RealmResults<ThreadDB> threadDBs = realm.where(ThreadDB.class).equalTo("syncState", 2).findAll();
                for (i = 0; i < threadDBs.size(); i++) {
                    ThreadDB threadDB = threadDBs.get(i);
                    threadDB.setSyncState(1);
                }
            }
        });
        RealmLogger.closeRealm(realm);
    }

    // when the sync event bus posts an event
    public void onEventMainThread(Class type) {
        execActions();
    }

    // when the auth state changes
    public void onEventMainThread(AuthState authState) {
        // Only a change into AuthStateServer retries the queue. Other auth changes are ignored.
        if (authState == AuthState.AuthStateServer) {
            execActions();
        }
    }

    /**
     * Runs only while the auth state is AuthStateServer. One transaction moves every message and
     * thread from state 1 to 2, then sync is called on each. A record already in state 2 is
     * skipped, so a second trigger while replies are pending does not send it again.
     */
    private void execActions() {
        // connected and ready to go
        if (AppManager.getInstance().getAuthState() == AuthState.AuthStateServer) {

            final ArrayList<MessageDB> messagesToSync = new ArrayList<>();
            final ArrayList<ThreadDB> threadsToSync = new ArrayList<>();

            final Realm realm = RealmLogger.getRealmInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // process any unsaved messages
                    {
                        RealmResults<MessageDB> messageDBs = realm.where(MessageDB.class).equalTo("syncState", 1).findAll();

                        // loop through each message and mark it as sending
                        if (messageDBs.size() > 0) {
                            int i;
                            for (i = 0; i < messageDBs.size(); i++) {
                                Message m = new Message(realm, messageDBs.get(i));
                                m.db.setSyncState(2);
                                messagesToSync.add(m.db);
                            }
                        }
                    }

                    // process any unsaved threads
                    {
                        RealmResults<ThreadDB> threadDBs = realm.where(ThreadDB.class).equalTo("syncState", 1).findAll();

                        // loop through each thread and mark it as sending
                        if (threadDBs.size() > 0) {
                            int i;
                            for (i = 0; i < threadDBs.size(); i++) {
                                Thread t = new Thread(realm, threadDBs.get(i));
                                t.db.setSyncState(2);
                                threadsToSync.add(t.db);
                            }
                        }
                    }
                }
            });

            // The sync calls come after the transaction has committed, so each record is already
            // in state 2 when its request goes out. Each request holds the realm open until its
            // reply has been stored.
            CallbackWithError closeRealm = new CallbackWithError() {
                @Override
                public void run(boolean success, String errorMessage) {
                    RealmLogger.closeRealm(realm);
                }
            };
            if(messagesToSync.size() > 0) {
                for(int i = 0; i < messagesToSync.size(); i++) {
                    Message m = new Message(RealmLogger.getRealmInstance(), messagesToSync.get(i));
                    m.sync(closeRealm);
                }
            }

            if(threadsToSync.size() > 0) {
                for(int i = 0; i < threadsToSync.size(); i++) {
                    Thread t = new Thread(RealmLogger.getRealmInstance(), threadsToSync.get(i));
                    t.sync(closeRealm);
                }
            }
            RealmLogger.closeRealm(realm);
        }
    }
}
