package com.syvavia.EventBus;

/**
 * The loading state that collections post to their screens.
 */
public enum QueryState {
    Querying,
    NotQuerying,
    NoItems,
    NoMoreOldItems,
    Failed
}
