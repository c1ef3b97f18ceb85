/*
 * Keeps one JSONStream and an auth state of None, Local or Server for the whole app. start sets
 * the state from the stored token and connects. connected sends account.resume with that token,
 * and AccountManager.storeSession then calls sessionStarted, which records the server clock offset
 * and switches to Server. disconnected falls back from Server to Local and schedules another
 * connect through a main-thread Handler. Pushed messages are written to Realm only in the Server
 * state.
 */
package com.syvavia.App;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.Models.Message;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Owns the stream to the server: connects, resumes the stored session, reconnects after a drop and
 * stores the messages that the server pushes. Every change of the auth state goes to
 * AuthStateEventBus. All of it runs on the main thread.
 */
public class AppManager implements JSONStream.ConnectionListener {
    private static final String TAG = "APP_MANAGER";
    /**
     * Milliseconds between a reported drop and the next connect attempt.
     */
    public static final int RECONNECT_DELAY = 2000;

    private static AppManager _instance;

    public static AppManager getInstance() {
        if (_instance == null) _instance = new AppManager();
        return _instance;
    }

    public JSONStream stream = new JSONStream();
    private AuthState authState = AuthState.AuthStateDefault;
    /**
     * Server clock minus local clock in milliseconds; it stays zero until a session starts.
     */
    private long serverTimeOffset;
    /**
     * Bound to the main looper, so reconnect attempts run on the main thread whichever thread
     * reported the drop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            // load reads the resources only while host is unset, so values set earlier are kept.
            CustomNetworkValues.load();
            stream.connect(CustomNetworkValues.host, CustomNetworkValues.streamPort, AppManager.this);
        }
    };

    private AppManager() {
        stream.bindWithCallback("message.added", new JSONStream.StreamRunnable() {
            @Override
            public void run() {
                final JSONObject messageJson = results.optJSONObject(0);
                // Pushes that arrive before the server has confirmed the session (state Local or
                // None) are dropped.
                if (messageJson == null || authState != AuthState.AuthStateServer) return;
                Realm realm = RealmLogger.getRealmInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Message.createOrUpdate(realm, messageJson);
                    }
                });
                RealmLogger.closeRealm(realm);
            }
        });
    }

    // The state follows the stored session until the server answers.
    public void start() {
        setAuthState(AccountManager.getInstance().getToken() != null ? AuthState.AuthStateLocal : AuthState.AuthStateNone);
        // Only the first connect happens here; later attempts are scheduled by disconnected.
        connect.run();
    }

    @Override
    public void connected() {
        final String token = AccountManager.getInstance().getToken();
        // Without a stored token the stream stays connected but no session is resumed.
        if (token == null) return;
        stream.rpcWithParametersAndStandardCallback("account.resume", token, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                AccountManager.getInstance().storeSession((JSONObject) result);
            }

            @Override
            public void error(String errorMessage) {
                Log.e(TAG, "Could not resume the session: " + errorMessage);
                // Refused by the server, not lost with the connection: the session is dropped as on signing out.
                if (stream.isConnected()) AccountManager.getInstance().logout(Eko.applicationContext);
            }
        });
    }

    @Override
    public void disconnected() {
        // A confirmed session drops to Local so the signed-in screens remain, while None stays
        // None.
        if (authState == AuthState.AuthStateServer) setAuthState(AuthState.AuthStateLocal);
        // Each reported drop schedules exactly one new attempt two seconds later.
        handler.postDelayed(connect, RECONNECT_DELAY);
    }

    void sessionStarted(long serverTime) {
        // Example: server time 10 000 and local time 7 000 give an offset of 3 000, which
        // getServerAdjustedCurrentTime adds to the local clock.
        serverTimeOffset = serverTime - System.currentTimeMillis();
        setAuthState(AuthState.AuthStateServer);
    }

    void setAuthState(AuthState authState) {
        // An unchanged state is not posted again.
        if (this.authState != authState) {
            this.authState = authState;
            AuthStateEventBus.getInstance().setAppState(authState);
        }
    }

    public AuthState getAuthState() {
        return authState;
    }

    public long getServerAdjustedCurrentTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }
}
