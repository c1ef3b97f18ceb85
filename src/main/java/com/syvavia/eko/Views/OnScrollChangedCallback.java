/*
 * Receives each scroll position that an ObservableScrollable reports.
 */
package com.syvavia.eko.Views;

public interface OnScrollChangedCallback {
    void onScroll(int scrollPosition);
}
