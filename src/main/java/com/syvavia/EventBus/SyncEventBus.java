package com.syvavia.EventBus;

import de.greenrobot.event.EventBus;

/**
 * Carries the class of the records that wait to be sent (MessageDB, ThreadDB) to ModelSendQueue.
 */
public class SyncEventBus {
    private static SyncEventBus _instance;

    public static SyncEventBus getInstance() {
        if(_instance == null) {
            _instance = new SyncEventBus();
        }
        return _instance;
    }

    private EventBus eventBus = new EventBus();

    public void register(Object eventHandler) {
        eventBus.register(eventHandler);
    }

    public static void notifySyncNeeded(Class type) {
        getInstance().eventBus.post(type);
    }
}
