/*
 * Turns a sticker path such as "nero/5" into either a remote image URL or a bundled asset URI.
 */
package com.syvavia.Sticker;

import android.text.TextUtils;

public class StickerUtils {
    private static final String TAG = "STICKER_MANAGER";

    private static final String EKO_STICKER_URL = "https://cdn.example/static/stickers/";
    private static final String EKO_STICKER_PATH = "assets://Stickers/%s.png";

    public static String URLForPath(String path) {
        return EKO_STICKER_URL + path + ".png";
    }

    public static String AssetUriForPath(String assetPath) {
        String stickerUri = null;
        if (!TextUtils.isEmpty(assetPath)) {
            if (assetPath.startsWith("/")) {
                assetPath = assetPath.substring(1);
            }
            stickerUri = String.format(EKO_STICKER_PATH, assetPath);
        }

        return stickerUri;
    }
}
