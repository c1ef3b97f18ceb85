/*
 * Four authentication states, starting at AuthStateDefault in the auth-state event bus.
 */
package com.syvavia.EventBus;

public enum AuthState {
    AuthStateDefault,
    AuthStateNone,
    AuthStateLocal,
    AuthStateServer
}
