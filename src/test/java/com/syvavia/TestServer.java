/*
 * Runs one in-process Server for the whole test JVM, points the app's network settings at its
 * ports, and gives tests blocking helpers over the app's own RPC stream. Every wait goes through
 * waitFor, which polls a condition and advances the Robolectric main Looper between polls, so
 * callbacks posted there can run while a test blocks. start must come first, because signUp, call,
 * storedGroup and Peer all need the app connected. storedGroup also reads the user that signUp
 * leaves signed in. Peer is a second client that speaks the wire format itself over its own
 * socket.
 */
package com.syvavia;

import com.syvavia.App.AccountManager;
import com.syvavia.App.AppManager;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.EventBus.AuthState;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Starts the stand-in server in-process on loopback (once per test JVM), points the app at it and
 * waits until the app is connected. Runs the main Looper, moving its clock on, while waiting.
 */
public class TestServer {
    /**
     * Kept in a static field, so only the first start call creates a server and later calls reuse
     * it.
     */
    private static Server server;
    private static final AtomicInteger users = new AtomicInteger();

    /**
     * Can be called before every test: the server is made once, but the app settings are written
     * and the connection awaited on each call.
     */
    public static Server start() {
        if (server == null) {
            try {
                // The ports are not assumed here; they are read back from the server below.
                server = Server.start(0, 0);
            } catch (java.io.IOException e) {
                // Wrapped so start declares no checked exception, and a failed start fails the
                // test.
                throw new AssertionError(e);
            }
        }
        CustomNetworkValues.host = "localhost";
        CustomNetworkValues.streamPort = server.streamPort();
        CustomNetworkValues.httpPort = server.httpPort();
        waitFor(() -> AppManager.getInstance().stream.isConnected());
        return server;
    }

    /**
     * Checks the condition before each step, so one that is already true returns without touching
     * the Looper. Each loop moves the main Looper's clock on by 100 ms and then sleeps 5 ms of
     * real time. With at most about 2000 loops in the 10 s wall-clock limit, the Looper clock can
     * run up to roughly 200 s ahead, so delays posted there expire far sooner than in real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                java.lang.Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a new user up through AccountManager; the app is then signed in as that user. */
    public static String signUp(String firstname) {
        // Example: "Tia" as the first sign-up in the JVM gives tia1.<nanoTime>@example.com. The
        // counter and the clock together keep each email new against the shared server.
        String email = firstname.toLowerCase() + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        Result result = new Result();
        AccountManager.getInstance().register(email, "secret1", firstname, "Tester", result);
        result.await();
        if (!result.success) throw new AssertionError(result.error);
        // A successful register callback is not enough on its own: this also waits until the app's
        // auth state reaches AuthStateServer.
        waitFor(() -> AppManager.getInstance().getAuthState() == AuthState.AuthStateServer);
        return email;
    }

    /** Calls the server through the app's stream and waits for the answer; an error fails the test. */
    public static Object call(String method, Object params) {
        // The one-slot array lets the anonymous callback hand its answer out; null in the slot
        // means no answer yet.
        final Object[] answer = new Object[1];
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(method, params, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorMessage) {
                // The error is stored rather than thrown, so the AssertionError is raised after
                // waitFor in the caller's flow and not inside the callback.
                answer[0] = new AssertionError(errorMessage);
            }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) throw (AssertionError) answer[0];
        return answer[0];
    }

    /** A group of the signed-in user's with these other members, made on the server and stored here; its id. */
    public static String storedGroup(Realm realm, String name, String... members) {
        try {
            // Params are the group fields, a member list with the signed-in user's own id
            // appended, and false. With no members given, as in storedGroup(realm, "Thread
            // tests"), the list holds only that id.
            final JSONObject group = (JSONObject) call("group.create", new Object[]{new JSONObject().put("name", name),
                    new JSONArray(members).put(Account.getAccount(realm).db.getUser().get_id()), false});
            // Stores the server's answer, so the local group carries the _id the server gave it.
            realm.executeTransaction(r -> Group.createOrUpdate(r, group));
            return group.getString("_id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Another user on a connection of its own, signed up with this first name. */
    public static class Peer {
        final BufferedReader in;
        final Writer out;
        public final String uid;
        /**
         * Request counter; it starts at 0, so the first request has id 1.
         */
        int lastId;

        public Peer(String name) throws Exception {
            Socket socket = new Socket("localhost", CustomNetworkValues.streamPort);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            // Inside Peer the unqualified call resolves to Peer's own call, so this registration
            // goes over the peer's socket and not through the app. Its answer gives the peer's
            // user id.
            JSONObject session = (JSONObject) call("account.register", new JSONObject().put("email", name + System.nanoTime() + "@example.com")
                    .put("password", "secret1").put("firstname", name).put("lastname", "Peer"));
            uid = session.getJSONObject("account").getJSONObject("user").getString("_id");
        }

        /**
         * Writes one JSON object and a newline, then reads lines until the answer with the same id
         * arrives. Lines with another id or none are dropped, and readLine blocks with no timeout.
         */
        public Object call(String method, Object... params) throws Exception {
            int id = ++lastId;
            // Example: call("thread.typeAlert", tid) as request 1 writes
            // {"id":1,"method":"thread.typeAlert","params":[tid]}.
            out.write(new JSONObject().put("id", id).put("method", method).put("params", new JSONArray(Arrays.asList(params))) + "\n");
            out.flush();
            while (true) {
                JSONObject line = new JSONObject(in.readLine());
                if (line.optInt("id", -1) != id) continue;
                if (line.has("error")) throw new AssertionError(line.get("error"));
                return line.get("result");
            }
        }
    }

    /** A CallbackWithError that keeps what it was told. */
    public static class Result extends CallbackWithError {
        /**
         * Boxed, so null means the callback has not run; volatile, so a write from another thread
         * reaches the polling loop. error is written before success, so once success is seen the
         * error is visible too.
         */
        public volatile Boolean success;
        public volatile String error;

        @Override
        public void run(boolean success, String error) {
            this.error = error;
            this.success = success;
        }

        public Result await() {
            waitFor(() -> success != null);
            return this;
        }
    }
}
