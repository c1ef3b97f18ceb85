/*
 * Computes two layout heights from the display size and caches each one in a static field and in
 * shared preferences. A stored or cached value of zero means not yet computed. Once saved, a
 * height is reused on later launches without measuring the display again.
 */
package com.syvavia.eko.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;

public class WindowSize {

    private static final String SHARED_PREF_COVER_PHOTO_HEIGHT_KEY = "com.syvavia.eko.cover_photo_height";
    private static final String SHARED_PREF_COMMENDATION_HEIGHT_KEY = "com.syvavia.eko.commendation_height";

    private static int coverPhotoHeight;
    private static int commendationHeight;

    /**
     * Cover photo height is width / 2.5, truncated: a 1080-pixel-wide display gives 432.
     */
    public static int getCoverPhotoHeight(Activity activity){
        if (coverPhotoHeight != 0) return coverPhotoHeight;

        // Both getters read and write the same preferences file, under separate keys.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE);
        coverPhotoHeight = sharedPreferences.getInt(SHARED_PREF_COVER_PHOTO_HEIGHT_KEY, 0);

        if (coverPhotoHeight == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int measuredWidth = size.x;

            // display not measured yet; do not cache
            if (measuredWidth == 0) return 0;

            coverPhotoHeight = (int) (measuredWidth / 2.5f);
            // commit writes synchronously before the height is returned.
            sharedPreferences.edit().putInt(SHARED_PREF_COVER_PHOTO_HEIGHT_KEY, coverPhotoHeight).commit();
        }

        return coverPhotoHeight;
    }

    /**
     * Commendation height is one third of the display height, by integer division: 1920 gives 640.
     */
    public static int getCommendationInThreadHeight(Activity activity){
        if (commendationHeight != 0) return commendationHeight;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE);
        commendationHeight = sharedPreferences.getInt(SHARED_PREF_COMMENDATION_HEIGHT_KEY, 0);

        if (commendationHeight == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int measuredHeight = size.y;

            // display not measured yet; do not cache
            if (measuredHeight == 0) return 0;

            commendationHeight = measuredHeight / 3;
            sharedPreferences.edit().putInt(SHARED_PREF_COMMENDATION_HEIGHT_KEY, commendationHeight).commit();
        }

        return commendationHeight;
    }

}
