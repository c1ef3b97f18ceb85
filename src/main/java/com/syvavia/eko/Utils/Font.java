/*
 * Each typeface getter loads its file on the first call and keeps it in a static field, so later
 * calls return that same Typeface whatever context is passed. FontAwesome can be reached only
 * through its span method.
 */
package com.syvavia.eko.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

/**
 * Typefaces from assets/fonts, loaded once. The spans are new on each call, as a span can be set
 * on one text only.
 */
public class Font {
    private static Typeface robotoMedium;
    private static Typeface robotoLight;
    private static Typeface fontAwesome;

    public static Typeface RobotoMedium(Context context) {
        if (robotoMedium == null) robotoMedium = load(context, "Roboto-Medium.ttf");
        return robotoMedium;
    }

    public static Typeface RobotoLight(Context context) {
        if (robotoLight == null) robotoLight = load(context, "Roboto-Light.ttf");
        return robotoLight;
    }

    public static Object RobotoMediumSpan(Context context) {
        return new TypefaceSpan(RobotoMedium(context));
    }

    public static Object RobotoLightSpan(Context context) {
        return new TypefaceSpan(RobotoLight(context));
    }

    public static Object FontAwesomeSpan(Context context) {
        if (fontAwesome == null) fontAwesome = load(context, "FontAwesome.ttf");
        return new TypefaceSpan(fontAwesome);
    }

    private static Typeface load(Context context, String file) {
        // Files are looked up in the assets fonts folder through the application context, so
        // Roboto-Light.ttf is read from fonts/Roboto-Light.ttf.
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + file);
    }
}
