/*
 * Holds one TCP connection over which every message is a single JSON object on its own line.
 * connect starts a reader thread that stores the socket and hands each line to received. received
 * either passes an event to the StreamRunnables bound to its name, or matches a reply by id to the
 * callback saved in pending. Calls get their id under the instance lock, and their lines are
 * written by a single writer thread. When reading stops, closed drops the socket and fails every
 * pending call. socket, connecting, pending, bindings and nextId are guarded by synchronizing on
 * this instance, and every callback is posted to the main Looper.
 */
package com.syvavia.Stream;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One TCP connection to the server carrying one JSON object per line: requests with an id, the
 * replies to them, and pushed events. Every callback runs on the main Looper.
 */
public class JSONStream {
    private static final String TAG = "JSON_STREAM";

    /**
     * result receives the reply's "result" value as org.json gives it back: a JSONObject,
     * JSONArray, String, number, Boolean, JSONObject.NULL, or null if the key is missing.
     */
    public static abstract class StandardRpcCallback {
        public abstract void result(Object result);
        public abstract void error(String errorMessage);
    }

    // results holds the event's params
    public static abstract class StreamRunnable implements Runnable {
        /**
         * Set on the main Looper just before each run; when several events queue up, every run
         * sees the params of its own event, and a later read sees whatever event ran last.
         */
        public JSONArray results;
    }

    public interface ConnectionListener {
        void connected();
        void disconnected();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread writes every request, so requests go out in the order they were queued and
     * two requests never mix bytes on the socket.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Maps a request id to its callback. An entry is added only when a call is made while
     * connected and has a callback, and it is removed either by the matching reply or by closed.
     */
    private final Map<Integer, StandardRpcCallback> pending = new HashMap<>();
    /**
     * Maps an event name to its runnables in the order they were bound; a runnable bound twice
     * runs twice for each event.
     */
    private final Map<String, List<StreamRunnable>> bindings = new HashMap<>();
    private Socket socket;
    /**
     * True from the start of connect until the socket is stored or the attempt ends, so a second
     * connect in between does nothing.
     */
    private boolean connecting;
    /**
     * Starts at 1 and goes up by one on every call, including calls made while not connected.
     */
    private int nextId = 1;

    /**
     * Opens the connection on a background thread; the listener hears of the connection and of its
     * end (or of a failed attempt) on the main Looper. Does nothing while connected or connecting.
     */
    public void connect(final String host, final int port, final ConnectionListener listener) {
        synchronized (this) {
            // The check and the flag are set under one lock, so two threads calling connect at
            // once can't both start a reader.
            if (socket != null || connecting) return;
            connecting = true;
        }
        new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    // Gives up after 5000 ms; a timeout throws, so the attempt goes straight to
                    // closed and disconnected.
                    s.connect(new InetSocketAddress(host, port), 5000);
                    synchronized (JSONStream.this) {
                        // The socket is published only after it has connected, so isConnected and
                        // calls made in the meantime still see null.
                        socket = s;
                        connecting = false;
                    }
                    // connected is posted before reading begins, so on the main Looper it runs
                    // ahead of any reply or event from this connection.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.connected();
                        }
                    });
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // readLine returns null when the server closes the stream, which ends the loop
                    // normally.
                    while ((line = reader.readLine()) != null) {
                        // A line that isn't a JSON object, or a reply with no "id", makes received
                        // throw; the catch below then ends the whole connection.
                        received(line);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "connection to " + host + ":" + port + " ended: " + e);
                }
                // Runs after a normal end, an exception or a failed attempt alike, so the state is
                // always reset and pending calls always fail.
                closed(s);
                // Also posted after a failed attempt, so a listener can get disconnected without
                // ever having got connected.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.disconnected();
                    }
                });
            }
        }).start();
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    /**
     * Only closes the socket; the reader's blocked readLine then fails, and that thread runs
     * closed and posts disconnected. While a connection is still being set up, socket is null, so
     * nothing happens.
     */
    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * params: an Object[] is the argument list as it is, null is no argument, anything else is the
     * one argument. A null callback sends the call without waiting for its reply.
     */
    public void rpcWithParametersAndStandardCallback(String method, Object params, final StandardRpcCallback callback) {
        // Examples: "abc" gives ["abc"], new Object[]{1, null} gives [1,null], and null gives [].
        // Only an Object[] is spread into several arguments; any other value, even a list, becomes
        // a single argument.
        JSONArray args = new JSONArray();
        if (params instanceof Object[]) {
            for (Object param : (Object[]) params) args.put(wrap(param));
        } else if (params != null) {
            args.put(wrap(params));
        }
        final Socket s;
        final JSONObject request = new JSONObject();
        synchronized (this) {
            s = socket;
            // The id is taken under the same lock as the socket read, so each call gets its own id
            // even when calls come from several threads.
            int id = nextId++;
            try {
                request.put("id", id).put("method", method).put("params", args);
            } catch (JSONException e) {
                // Rethrown unchecked, so callers need no try block.
                throw new IllegalArgumentException(e);
            }
            // The callback is stored before the write is queued, so a fast reply always finds it;
            // a call with no callback gets no entry, and its reply is dropped.
            if (s != null && callback != null) pending.put(id, callback);
        }
        if (s == null) {
            // The error is still posted to the main Looper, so a caller never sees its callback
            // run from inside this call.
            if (callback != null) fail(callback, "Not connected to the server");
            return;
        }
        // The write runs outside the lock, so a slow socket doesn't block other callers or the
        // reader.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    // The trailing newline is what the reader on the other side splits messages
                    // on, and it relies on toString producing no line breaks of its own.
                    out.write((request.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    // the reader thread ends too and fails what is pending
                    disconnect();
                }
            }
        });
    }

    /**
     * Appends; binding again does not replace the runnables already bound to that name.
     */
    public synchronized void bindWithCallback(String eventName, StreamRunnable runnable) {
        List<StreamRunnable> list = bindings.get(eventName);
        if (list == null) bindings.put(eventName, list = new ArrayList<>());
        list.add(runnable);
    }

    // removes every runnable bound to the event
    public synchronized void unbind(String eventName) {
        bindings.remove(eventName);
    }

    private Object wrap(Object value) {
        // JSONObject.NULL keeps a slot in the argument array where a Java null would otherwise
        // leave a gap.
        if (value == null) return JSONObject.NULL;
        // A Map becomes a JSON object; every other value is passed to JSONArray.put as it is.
        if (value instanceof Map) return new JSONObject((Map) value);
        return value;
    }

    private void received(String line) throws JSONException {
        JSONObject message = new JSONObject(line);
        // "event" is checked first, so a message that has both "event" and "id" is treated as an
        // event.
        if (message.has("event")) {
            // A missing or non-array "params" becomes an empty array, so runnables never see null.
            final JSONArray params = message.optJSONArray("params") != null ? message.optJSONArray("params") : new JSONArray();
            List<StreamRunnable> runnables;
            synchronized (this) {
                List<StreamRunnable> list = bindings.get(message.getString("event"));
                // The list is copied under the lock, so binding or unbinding while the posts are
                // queued doesn't change which runnables this event reaches.
                runnables = list == null ? new ArrayList<StreamRunnable>() : new ArrayList<>(list);
            }
            for (final StreamRunnable runnable : runnables) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.results = params;
                        runnable.run();
                    }
                });
            }
            return;
        }
        final StandardRpcCallback callback;
        synchronized (this) {
            // Removing the entry means a reply is delivered at most once; a second reply with the
            // same id finds nothing.
            callback = pending.remove(message.getInt("id"));
        }
        // Replies with no waiting callback are dropped, whether the call was sent without one or
        // was already failed by closed.
        if (callback == null) return;
        if (message.has("error")) {
            // An "error" key wins even if "result" is present too; optString turns a non-string
            // error into its JSON text.
            fail(callback, message.optString("error"));
        } else {
            final Object result = message.opt("result");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.result(result);
                }
            });
        }
    }

    private void closed(Socket s) {
        List<StandardRpcCallback> failed;
        synchronized (this) {
            // The field is cleared only if it still holds this connection's socket, so a newer
            // socket stored elsewhere is never wiped.
            if (socket == s) socket = null;
            // Reset here as well, because a failed attempt never reaches the line that clears it
            // after connecting.
            connecting = false;
            // The callbacks are copied and cleared under the lock, then failed outside it, so
            // their posts don't run while the lock is held.
            failed = new ArrayList<>(pending.values());
            pending.clear();
        }
        try {
            s.close();
        } catch (Exception ignored) {
        }
        for (StandardRpcCallback callback : failed) fail(callback, "The connection to the server was lost");
    }

    private void fail(final StandardRpcCallback callback, final String error) {
        // Every error is posted to the main Looper, whether it comes from a reply, a call made
        // while disconnected, or a lost connection.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.error(error);
            }
        });
    }
}
