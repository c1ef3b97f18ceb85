/*
 * Adds the connection banner fragment to a bare Activity and drives it through AuthStateEventBus.
 * Local state shows the not-connected text, server state shows the connected text, and the banner
 * must then hide itself. Live threads are captured first, so the test can require that no new
 * thread is left waiting in a ScheduledThreadPoolExecutor's DelayedWorkQueue once the banner is
 * gone.
 */
package com.syvavia.eko.Fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.TestServer;
import com.syvavia.eko.R;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusFragmentTest {

    // J41: the banner says "not connected" while local and "connected" once the server is back, for a
    // second, and leaves no timer thread behind
    @Test
    public void bannerFollowsTheAuthState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectionStatusFragment fragment = new ConnectionStatusFragment();
        // commitNow so the fragment's view exists before it is read.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView status = (TextView) fragment.getView().findViewById(R.id.status);
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        AuthStateEventBus.getInstance().setAppState(AuthState.AuthStateLocal);
        // Checked straight after the event with no Looper run, so the update must happen
        // synchronously.
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.not_connected_status), status.getText().toString());

        AuthStateEventBus.getInstance().setAppState(AuthState.AuthStateServer);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.connected_status), status.getText().toString());
        // Each waitFor step moves the Looper clock on 100 ms, so a one-second hide delay passes
        // within about ten steps.
        TestServer.waitFor(() -> status.getVisibility() == View.GONE && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && Arrays.toString(t.getStackTrace()).contains("DelayedWorkQueue")));
    }
}
