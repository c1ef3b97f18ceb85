/*
 * Shows a status line that follows connection state events from AuthStateEventBus. It listens only
 * between onResume and onPause, so events posted while paused are not received. Moving to
 * AuthStateLocal shows a "not connected" message that stays up. Moving from AuthStateLocal back to
 * AuthStateServer shows "connected" and hides it about one second later. The showingDisconnected
 * flag is shared by the UI runnables and clear, so a delayed hide never removes a disconnected
 * message that arrived during the wait.
 */
package com.syvavia.eko.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.eko.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConnectionStatusFragment extends Fragment
{
    private static final String TAG = "CONNECTION_FRAGMENT";
    /**
     * Milliseconds the reconnected message stays before clear runs.
     */
    public static final int SHOW_CONNECTED_DURATION = 1000;

    private TextView text;
    private AuthState authState;
    /**
     * Set true when the disconnected text is shown and false when the reconnected text replaces
     * it; both clear and showReconnected read it.
     */
    private boolean showingDisconnected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.connection_status, container, false);
        text = (TextView)rootView.findViewById(R.id.status);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AuthStateEventBus.getInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AuthStateEventBus.getInstance().unregister(this);
    }

    /**
     * Called by the bus for each posted AuthState while registered; it delegates to setAuthState.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AuthState authState)
    {
        setAuthState(authState);
    }

    public void setAuthState(AuthState authState)
    {
        // A repeat of the current state is ignored. From null or AuthStateServer to
        // AuthStateServer nothing is shown, since only a change from AuthStateLocal counts as
        // reconnecting; other states are just recorded.
        if ( this.authState != authState )
        {
            if ( authState == AuthState.AuthStateServer )
            {
                if ( this.authState == AuthState.AuthStateLocal )
                {
                    showReconnected();
                }
            }
            else if ( authState == AuthState.AuthStateLocal )
            {
                showDisconnected();
            }
            this.authState = authState;
        }
    }

    private void clear()
    {
        // If a disconnect was shown during the delay, the message is left visible.
        if ( !showingDisconnected )
        {
            text.setVisibility(View.GONE);
        }
    }

    public void showDisconnected()
    {
        // When detached there is no activity to post to, so nothing is shown.
        if ( getActivity() != null )
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked inside the runnable because the fragment may be removed before the
                    // UI thread runs it.
                    if ( isAdded() )
                    {
                        text.setVisibility(View.VISIBLE);
                        text.setText(getString(R.string.not_connected_status));
                        showingDisconnected = true;
                    }
                }
            });
        }
    }

    public void showReconnected()
    {
        if ( getActivity() != null )
        {
            // The reconnected message appears only when a disconnected message was shown, so a
            // first connect stays silent.
            if ( showingDisconnected )
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isAdded())
                        {
                            showingDisconnected = false;
                            text.setText(getString(R.string.connected_status));
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // After SHOW_CONNECTED_DURATION, which is 1000 ms, the connected message is
                // hidden. The executor is shut down at once; its thread ends after that one run.
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // the fragment may have been detached while waiting
                        Activity activity = getActivity();
                        if ( activity == null )
                        {
                            return;
                        }
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posted to the UI thread because clear changes the TextView and
                                // is reached from the executor's thread.
                                clear();
                            }
                        });
                    }
                }, SHOW_CONNECTED_DURATION, TimeUnit.MILLISECONDS);
                executor.shutdown();
            }
        }
    }
}
