package com.syvavia.eko.Views;

/**
 * A scrolling view that reports its scroll position to one callback.
 */
public interface ObservableScrollable {
    void setOnScrollChangedCallback(OnScrollChangedCallback callback);
}
