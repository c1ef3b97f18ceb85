/*
 * Sets up the app process: it keeps the application context for static use, turns commendations
 * on, configures the image loader and the model send queue, then starts the server connection.
 */
package com.syvavia.App;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvavia.Models.ModelSendQueue;
import com.syvavia.eko.Utils.DisplayOptions;

public class Eko extends Application {
    public static Context applicationContext;
    // commendations ("thumbs up") are shown throughout the app
    public static boolean COMMEND;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since the calls below read it through preferences and resources.
        applicationContext = getApplicationContext();
        COMMEND = true;
        ImageLoader.getInstance().init(DisplayOptions.imageLoaderConfiguration(this));
        ModelSendQueue.getInstance().setupQueue();
        AppManager.getInstance().start();
    }
}
