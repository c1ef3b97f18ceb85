// Stand-in for Filepicker's FilePickerAPI: uploads a picked file to the stand-in server's POST /upload.
package io.filepicker;

import android.content.Context;
import android.net.Uri;

import com.syvavia.App.CustomNetworkValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FilePickerAPI {
    private static final FilePickerAPI instance = new FilePickerAPI();

    public static FilePickerAPI getInstance() {
        return instance;
    }

    /**
     * Sends the bytes behind uri as the request body; the server answers with the file's URL.
     */
    public FPFile uploadFileToTemp(Uri uri, Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(CustomNetworkValues.HTTPServerHost() + "/upload").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String type = context.getContentResolver().getType(uri);
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Upload answered HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream answer = connection.getInputStream();
            try {
                copy(answer, body);
            } finally {
                answer.close();
            }
            return new FPFile(new String(body.toByteArray(), StandardCharsets.UTF_8).trim());
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
