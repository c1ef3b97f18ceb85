/*
 * Small helpers for pixel sizes and the soft keyboard; both keyboard helpers do nothing for a null
 * view.
 */
package com.syvavia.eko.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utilities {

    public static int dp(int dp, Context context) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 gives 18, and 1 dp at density 0.75
        // gives 1.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // view may be null (getCurrentFocus() with nothing focused)
    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        // Focus comes first because the input method is shown for the focused view; SHOW_IMPLICIT
        // marks the request as one the user did not ask for directly.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // activity is null once a fragment has detached; the runnable is then dropped
    public static void runOnUIThread(Activity activity, Runnable runnable) {
        if (activity != null) activity.runOnUiThread(runnable);
    }
}
