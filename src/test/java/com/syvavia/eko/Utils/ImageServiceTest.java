/*
 * Sends a gallery picture in a thread end to end against the running server. The test signs up,
 * makes a group and a stored thread, opens ThreadActivity, and hands it a JPEG as if the gallery
 * had returned it. It checks the local picture message before upload and the rounded image row.
 * After sync it checks the URL the message carries, the server's copy of the message, and the
 * bytes the server serves at that URL, which must equal the picked file.
 */
package com.syvavia.eko.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.Thread;
import com.syvavia.TestServer;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.eko.R;
import com.makeramen.RoundedImageView;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageServiceTest {

    // J32 (and the upload of J16, J27): a picture picked in a thread shows at once with rounded corners, is uploaded
    // through ImageService, and its message goes out with the URL that the server then serves
    @Test
    public void pictureFromTheGalleryIsSentToTheThread() throws Exception {
        TestServer.start();
        TestServer.signUp("Pia");
        Realm realm = RealmLogger.getRealmInstance();
        String gid = TestServer.storedGroup(realm, "Pictures");
        final JSONObject thread = (JSONObject) TestServer.call("thread.sync",
                new JSONObject().put("_id", new ObjectId().toString()).put("gid", gid).put("name", "Views"));
        realm.executeTransaction(r -> Thread.createOrUpdate(r, thread));
        String tid = thread.getString("_id");
        ActivityController<ThreadActivity> controller = Robolectric.buildActivity(ThreadActivity.class,
                new Intent().putExtra("com.syvavia.eko.THREAD_ID", tid)).setup();

        File picture = new File(controller.get().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // These bytes are compared at the end with the download, so the upload must keep the
            // file byte for byte.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // what the gallery hands back for the pick that ImageService started with request code 2
        controller.get().onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final MessageDB message = realm.where(MessageDB.class).equalTo("tid", tid).equalTo("type", "picture").findFirst();
        // Sync state is 2 right after the pick; the wait below expects 0 once the message is sent.
        assertEquals(2, message.getSyncState());
        // Width over height: 40 / 30 ≈ 1.333, within 0.001.
        assertEquals(40 / 30.0, message.getRatio(), 0.001);
        // Lets the list bind the new row before its image view is read.
        ShadowLooper.idleMainLooper();
        RoundedImageView shown = controller.get().findViewById(R.id.image);
        // The corner radius must equal the padding_large dimension in pixels.
        assertEquals(controller.get().getResources().getDimension(R.dimen.padding_large), shown.getCornerRadius(), 0.01);

        // message is a managed Realm object, so the same reference shows the later state once the
        // Realm refreshes on the main Looper that waitFor runs.
        TestServer.waitFor(() -> message.getSyncState() == 0);
        String url = message.getData();
        // The URL is passed as the assertion message, so a failure shows it.
        assertTrue(url, url.startsWith(CustomNetworkValues.HTTPServerHost() + "/files/"));
        JSONArray onServer = (JSONArray) TestServer.call("message.query", new Object[]{new JSONObject().put("tid", tid), new JSONObject()});
        // The topic holds only this message, so index 0 is it.
        assertEquals(url, onServer.getJSONObject(0).getString("data"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // The activity is destroyed before the Realm is closed.
        controller.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }
}
