package com.syvavia.eko.Activities;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The viewer the app starts: FullScreenImageActivity showing the picture at INTENT_EXTRA_SELECTED_URL.
 */
public class ImageViewerActivity extends FullScreenImageActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ArrayList<String> urls = new ArrayList<String>();
        urls.add(getIntent().getStringExtra(INTENT_EXTRA_SELECTED_URL));
        setThread(urls);
    }
}
