/*
 * Keeps a process-wide singleton map from a Bitmap to an image id string. The map holds its keys
 * weakly, so an entry disappears once its bitmap is otherwise unreachable; a missing id is logged
 * and returned as null.
 */
package com.syvavia.eko.Utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.WeakHashMap;

public class LocalMediaStore {

    private static String TAG = "LOCAL_MEDIA_STORE";

    private static LocalMediaStore _instance;

    public static LocalMediaStore getInstance() {
        if (_instance == null) _instance = new LocalMediaStore();
        return _instance;
    }

    /**
     * Weak keys: putImage does not keep the bitmap alive.
     */
    private WeakHashMap<Bitmap, String> mapWithBitmapKey = new WeakHashMap<>();

    public void putImage(Bitmap bitmap, String imageId) {
        mapWithBitmapKey.put(bitmap, imageId);
    }

    public String getIdForImage(Bitmap bitmap) {
        String imageId = mapWithBitmapKey.get(bitmap);
        if (imageId == null) Log.e(TAG, "Error looking up tag for bitmap");
        return imageId;
    }

}
