/*
 * Creates the gallery entry first and then writes the JPEG bytes into the content URI it returns;
 * any exception after that, from compress or close included, deletes the entry so no empty item is
 * left.
 */
package com.syvavia.eko.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class CapturePhotoUtils {

    /**
     * Saves the bitmap as a JPEG in the gallery and returns its content URL, or null on failure.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI means the insert made no row, so there is nothing to delete.
            if (url == null) return null;
            OutputStream out = cr.openOutputStream(url);
            try {
                // Quality 50 on the 0 to 100 JPEG scale.
                source.compress(Bitmap.CompressFormat.JPEG, 50, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            if (url != null) cr.delete(url, null, null);
            return null;
        }
        return url.toString();
    }
}
