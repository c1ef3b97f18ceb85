/*
 * Picks a team color from a Palette and persists it per team id in private shared preferences;
 * getRgbForTeamId reads it back. The singleton reads the preferences and the default color once,
 * from the first context passed.
 */
package com.syvavia.eko.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.graphics.Palette;

import com.syvavia.eko.R;

public class PaletteCache {

    private static final String TAG = "STORE";
    private static final String SHARED_PREF_KEY = "com.syvavia.eko.palette";

    private static PaletteCache _instance;

    /**
     * Later calls ignore their context and return the instance built from the first one.
     */
    public static PaletteCache getInstance(Context context) {
        if (_instance == null) _instance = new PaletteCache(context);
        return _instance;
    }

    private SharedPreferences sharedPreferences;
    private int defaultColor;

    public PaletteCache(Context context){
        sharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        defaultColor = context.getResources().getColor(R.color.AppPrimaryColor);
    }

    /**
     * The color is stored under the teamId key and also returned.
     */
    public int storePaletteColorForTeamId(String teamId, Palette palette){
        int rgb = getPreferredVibrantColor(palette);
        sharedPreferences.edit().putInt(teamId, rgb).apply();
        return rgb;
    }

    /**
     * Prefers the vibrant swatch, then the dark vibrant one. When both are missing,
     * palette.getVibrantColor falls back to the app primary color.
     */
    private int getPreferredVibrantColor(Palette palette){
        Palette.Swatch preferredSwatch = palette.getVibrantSwatch();
        if (preferredSwatch == null) preferredSwatch = palette.getDarkVibrantSwatch();

        if (preferredSwatch != null) return preferredSwatch.getRgb();
        else return palette.getVibrantColor(defaultColor);
    }

    /**
     * Returns -1 when nothing has been stored for the team id.
     */
    public int getRgbForTeamId(String teamId){
        return sharedPreferences.getInt(teamId, -1);
    }

}
