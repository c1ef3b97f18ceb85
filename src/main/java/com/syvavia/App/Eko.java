package com.syvavia.App;

import android.app.Application;
import android.content.Context;

public class Eko extends Application {
    public static Context applicationContext;
    // commendations ("thumbs up") are shown throughout the app
    public static boolean COMMEND;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        COMMEND = true;
    }
}
