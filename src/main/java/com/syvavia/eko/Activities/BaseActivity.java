package com.syvavia.eko.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Keeps whether the activity is stopped, so callbacks that arrive later can skip UI work.
 */
public class BaseActivity extends AppCompatActivity {

    protected boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
}
