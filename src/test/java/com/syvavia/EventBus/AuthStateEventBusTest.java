/*
 * Checks that registering with the bus replays the current state right away, while
 * registerSilently delivers only later changes.
 */
package com.syvavia.EventBus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthStateEventBusTest {

    /**
     * Collects every state the bus hands to onEvent, in order.
     */
    public static class Handler {
        final List<AuthState> received = new ArrayList<>();

        public void onEvent(AuthState state) {
            received.add(state);
        }
    }

    @Test
    public void registerReplaysTheCurrentStateAndRegisterSilentlyWaitsForChanges() {
        AuthStateEventBus bus = new AuthStateEventBus();
        Handler early = new Handler();
        bus.register(early);
        bus.setAppState(AuthState.AuthStateLocal);

        Handler late = new Handler();
        Handler silent = new Handler();
        bus.register(late);
        bus.registerSilently(silent);
        bus.setAppState(AuthState.AuthStateServer);

        // The early handler gets the default state replayed at registration and then both changes.
        // The late one gets Local, the state at its registration, then Server. The silent one gets
        // only Server.
        assertEquals(List.of(AuthState.AuthStateDefault, AuthState.AuthStateLocal, AuthState.AuthStateServer), early.received);
        assertEquals(List.of(AuthState.AuthStateLocal, AuthState.AuthStateServer), late.received);
        assertEquals(List.of(AuthState.AuthStateServer), silent.received);
    }
}
