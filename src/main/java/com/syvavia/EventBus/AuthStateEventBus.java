/*
 * Holds the latest AuthState and broadcasts each change on a private EventBus. register subscribes
 * a handler and also replays the current state to that handler alone, through a throwaway bus, so
 * a late subscriber learns the state without existing subscribers getting a duplicate.
 * registerSilently subscribes without that replay.
 */
package com.syvavia.EventBus;

import de.greenrobot.event.EventBus;

public class AuthStateEventBus {
    private static AuthStateEventBus _instance;

    /**
     * Creates the shared instance on first call and returns the same object afterward; the public
     * constructor can still build separate instances with their own state.
     */
    public static AuthStateEventBus getInstance() {
        if(_instance == null) {
            _instance = new AuthStateEventBus();
        }
        return _instance;
    }

    private AuthState authState;
    private EventBus eventBus;

    public AuthStateEventBus() {
        this.authState = AuthState.AuthStateDefault;
        this.eventBus = new EventBus();
    }

    public void setAppState(AuthState state) {
        this.authState = state;
        eventBus.post(state);
    }

    public void registerSilently(Object eventHandler) {
        eventBus.register(eventHandler);
    }

    public void register(Object eventHandler) {
        // Register in main bus
        eventBus.register(eventHandler);

        // Create one time use event bus
        EventBus singleEventBus = new EventBus();
        // The one-shot bus holds only this handler, so the post reaches nobody else, and
        // unregistering right after leaves the temporary bus with no reference to it.
        singleEventBus.register(eventHandler);
        singleEventBus.post(this.authState);
        singleEventBus.unregister(eventHandler);
    }

    public void unregister(Object eventHandler) {
        this.eventBus.unregister(eventHandler);
    }
}
