package com.syvavia.App;

import android.content.res.Resources;

import com.syvavia.eko.R;

/**
 * Where the server is. The values come from res/values/config.xml on first use; tests that run
 * their own server set them before that.
 */
public class CustomNetworkValues {
    public static String host;
    public static int streamPort;
    public static int httpPort;

    public static void load() {
        if (host == null) {
            Resources resources = Eko.applicationContext.getResources();
            host = resources.getString(R.string.server_host);
            streamPort = resources.getInteger(R.integer.server_stream_port);
            httpPort = resources.getInteger(R.integer.server_http_port);
        }
    }

    // scheme, host and port, with no trailing slash
    public static String HTTPServerHost() {
        load();
        return "http://" + host + ":" + httpPort;
    }

    // a path with one %s for the inviting user's id
    public static String inviteUrl() {
        return "/invite?id=%s";
    }
}
