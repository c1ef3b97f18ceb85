package com.syvavia.eko.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syvavia.App.CustomNetworkValues;
import com.syvavia.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageServiceTest {

    // J16, J27, J32: a picked picture is uploaded and the server serves it at the URL handed back
    @Test
    public void pickedPictureIsUploadedAndServed() throws Exception {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        final Object[] got = new Object[2];
        ImageService.onImageResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)),
                new ImageService.FilePickerCallback() {
                    @Override
                    public void run() {
                        got[0] = url == null ? "failed" : url;
                    }
                },
                new ImageService.ThumbnailCallback() {
                    @Override
                    public void run() {
                        got[1] = thumbnail;
                    }
                }, activity, null);
        TestServer.waitFor(() -> got[0] != null);

        assertNotNull(got[1]);
        String url = (String) got[0];
        assertTrue(url, url.startsWith(CustomNetworkValues.HTTPServerHost() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        assertEquals(40, ((Bitmap) got[1]).getWidth());
    }
}
