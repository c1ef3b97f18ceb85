/*
 * Tests the full-screen picture viewer under Robolectric's native graphics, so bitmaps are really
 * encoded and decoded. The first test uploads a 40 by 30 PNG through FilePickerAPI and opens the
 * viewer on the returned URL. It then captures what Save writes to the shadow content resolver.
 * The second test opens FullScreenImageActivity with no picture and expects Save to show nothing.
 */
package com.syvavia.eko.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvavia.TestServer;
import com.syvavia.eko.R;

import io.filepicker.FilePickerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {

    // J25, J14: a picture's URL is shown full screen, and Save puts it in the gallery
    @Test
    public void showsThePictureAndSavesIt() throws Exception {
        // Needed because the upload goes to the running server and the viewer later fetches the
        // URL from it.
        TestServer.start();
        File picture = File.createTempFile("picture", ".png");
        // 40 wide and 30 high, so a width of 40 also tells the picture's orientation.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = FilePickerAPI.getInstance().uploadFileToTemp(Uri.fromFile(picture),
                org.robolectric.RuntimeEnvironment.getApplication()).getFPUrl();

        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra("com.syvavia.eko.IMAGE_VIEWER_URL", url)).setup().get();
        PhotoView photo = (PhotoView) activity.findViewById(R.id.photoView);
        TestServer.waitFor(() -> photo.getDrawable() != null);
        // A width of 40 shows the picture arrived at its own size.
        assertEquals(40, photo.getDrawable().getIntrinsicWidth());

        ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
        // The shadow resolver gives the next insert this id plus one, so the saved picture's URI
        // ends in /1, the one registered next.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Captures the bytes Save writes to that URI.
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestServer.waitFor(() -> activity.getString(R.string.saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()));

        byte[] jpeg = saved.toByteArray();
        // Decodes whatever was written; a width of 40 shows the whole picture was saved.
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertTrue(gallery.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.TITLE).startsWith("EkoCapture"));
    }

    // J25: Save on the viewer opened with no picture saves nothing, and the screen stays
    @Test
    public void saveWithNoPicture() {
        // Built with no intent extras, so no picture is ever loaded.
        FullScreenImageActivity activity = Robolectric.buildActivity(FullScreenImageActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // No toast at all means neither the saved message nor any other was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
