/*
 * Writes screen names and events, with any JSON properties appended, to the Android log under the
 * ANALYTICS tag through a singleton created on first use.
 */
package com.syvavia.App;

import android.util.Log;

import org.json.JSONObject;

/**
 * Screens and events are only logged; no analytics service is reached.
 */
public class Analytics {
    private static final String TAG = "ANALYTICS";
    private static Analytics _instance;

    public static Analytics getInstance() {
        if (_instance == null) _instance = new Analytics();
        return _instance;
    }

    public void sendScreen(String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public void sendEvent(String event) {
        // With no properties, the logged line ends after the event name.
        sendEvent(event, null);
    }

    public void sendEvent(String event, JSONObject properties) {
        Log.i(TAG, "event " + event + (properties != null ? " " + properties : ""));
    }
}
