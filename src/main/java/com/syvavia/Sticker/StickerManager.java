/*
 * Looks up each sticker's size and aspect ratio in JSON stored in shared preferences under
 * stickerData. The JSON is parsed once, when getInstance first creates the single shared instance.
 * Lookups fall back to a size of 1.0 and a ratio of 1.0 whenever the data, the path or the entry
 * is missing.
 */
package com.syvavia.Sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvavia.App.Eko;
import com.syvavia.Models.StickerMetaData;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class StickerManager {
    private static final String TAG = "STICKER_MANAGER";
    private static StickerManager _instance;

    private JsonNode stickers;

    public StickerManager() {
        String jsonStickerData;
        SharedPreferences sharedPreferences = Eko.applicationContext.getSharedPreferences("com.syvavia.preferences", Context.MODE_PRIVATE);
        jsonStickerData = sharedPreferences.getString("stickerData", null);
        if (jsonStickerData != null){
            try {
                // A parse failure is only printed, which leaves stickers null, so every later
                // lookup returns the 1.0/1.0 default.
                stickers = new ObjectMapper().readTree(jsonStickerData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static StickerManager getInstance() {
        // Created lazily on the first call; later calls return the same instance, so data saved to
        // preferences after that point is not re-read.
        if (_instance == null) {
            _instance = new StickerManager();
        }
        return _instance;
    }

    public StickerMetaData getStickerDataForPath(String assetPath) {
        StickerMetaData stickerMetaData;
        if (stickers == null || assetPath == null) {
            stickerMetaData = new StickerMetaData(1.0, 1.0);
        } else {
            if (assetPath.startsWith("/")) {
                assetPath = assetPath.substring(1);
            }

            // The path is read as pack/sticker: "/nero/5" becomes "nero/5" and looks up
            // stickers.nero["5"], and any segments after the second are ignored.
            String[] parts = assetPath.split("/");
            if (parts.length < 2) {
                Log.e(TAG, "Error parsing sticker data : " + assetPath);
                stickerMetaData = new StickerMetaData(1.0, 1.0);
            }else {
                String packName  = parts[0];
                String stickerName = parts[1];

                JsonNode packNode = stickers.get(packName);
                // A missing pack or sticker gives null here, which selects the default below.
                JsonNode stickerNode = packNode == null ? null : packNode.get(stickerName);

                if (stickerNode == null) {
                    stickerMetaData = new StickerMetaData(1.0, 1.0);
                } else {
                    // The 1.0 default applies when the value is missing or can't be read as a number.
                    double size = stickerNode.path("size").asDouble(1.0f);
                    double ratio = stickerNode.path("ratio").asDouble(1.0f);
                    stickerMetaData = new StickerMetaData(size, ratio);
                }
            }
        }

        return stickerMetaData;
    }
}
