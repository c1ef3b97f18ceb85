/*
 * Shows a list of image URLs as swipeable full-screen pages in a ViewFlow under a toolbar, and
 * lets the user save the image on screen to the device gallery. onCreate builds the views and an
 * empty adapter. setThread fills that adapter and attaches it to the flow, opening at the URL
 * named in the launching intent. The toolbar's save action reads the flow's selected position from
 * the same adapter, loads that URL through ImageLoader and inserts the bitmap with
 * CapturePhotoUtils. The home action acts as back.
 */
package com.syvavia.eko.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CapturePhotoUtils;
import com.syvavia.eko.ViewAdapters.FullScreenImageViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class FullScreenImageActivity extends AppCompatActivity
{
@SuppressWarnings("unused")
    private static final String TAG = "FULL_SCREENIMAGE_ACTIVITY";

    /**
     * Intent extra key for the URL that setThread looks up in the list to choose which page is
     * shown first.
     */
    public static final String INTENT_EXTRA_SELECTED_URL = "com.syvavia.eko.IMAGE_VIEWER_URL";


    ViewFlow viewFlow;
    FullScreenImageViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);

        viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
        // The adapter starts empty and is attached to viewFlow only in setThread, so the flow has
        // no adapter until setThread runs.
        adapter = new  FullScreenImageViewAdapter(this, new ArrayList<String>());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image);
        // Presses on this navigation icon arrive as android.R.id.home in onOptionsItemSelected,
        // which treats them as back.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    protected void setThread(ArrayList<String> urls)
    {
        // Change notifications are turned off so that clear and addAll do not each refresh the
        // list; the single notifyDataSetChanged call below does the refresh.
        adapter.setNotifyOnChange(false);

        adapter.clear();
        adapter.addAll(urls);

        adapter.notifyDataSetChanged();

        // The start page is the index of the intent's URL in urls. For example, with urls [a, b,
        // c] and extra "b" it is 1; when the extra is missing or not in the list it is -1.
        int initialIndex = selectedUrlIndex(urls, getIntent().getStringExtra(INTENT_EXTRA_SELECTED_URL));
        viewFlow.setAdapter(adapter, initialIndex);
    }

    /**
     * Linear search using equals, so it returns the first match when a URL appears twice, and -1
     * when nothing matches, including when selected is null.
     */
    private int selectedUrlIndex(ArrayList<String> urls, String selected)
    {
        for ( int i = 0; i < urls.size(); i++)
        {
            if ( urls.get(i).equals(selected) )
            {
                return i;
            }
        }
        return -1;
    }

    private ArrayList<String> buildThread(List scopeUrls)
    {
        ArrayList<String> messages = new ArrayList<String>();

        for ( int i = 0; i < scopeUrls.size(); i++)
        {
        }

        return messages;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private void saveImage()
    {
        // Nothing is saved when there is no item, or the item at the selected position is null or
        // empty.
        String url = adapter.isEmpty() ? null : adapter.getItem(viewFlow.getSelectedItemPosition());
        if (!TextUtils.isEmpty(url))
        {
            // The bitmap is fetched by URL alone, with no target view, and the listener gets the
            // start and completion events.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    Toast.makeText(FullScreenImageActivity.this, R.string.saving_to_gallery, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // The title has the current time in milliseconds appended, so saves made in
                    // different milliseconds get different titles.
                    CapturePhotoUtils.insertImage(getContentResolver(), loadedImage,
                            "EkoCapture" + Calendar.getInstance().getTimeInMillis(), "Saved via Eko");
                    Toast.makeText(FullScreenImageActivity.this, R.string.saved_to_gallery, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // This menu provides the action_save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.image_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the two items handled here; any other id takes the answer from the
        // superclass.
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.action_save:
                saveImage();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
