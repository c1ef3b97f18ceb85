/*
 * Shows one full-screen, zoomable photo page for each URL in the list, loading each image
 * asynchronously through the shared ImageLoader singleton. getView reuses recycled item views
 * through a PhotoViewHolder kept in the view's tag, then starts a load into the holder's
 * PhotoView. The listener shows the holder's ProgressBar when loading starts and hides it when
 * loading completes.
 */
package com.syvavia.eko.ViewAdapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class FullScreenImageViewAdapter extends ArrayAdapter<String> {


    /**
     * The URL list becomes the adapter's items, which getView reads back with getItem.
     */
    public FullScreenImageViewAdapter(Context context, ArrayList<String> urls) {
        super(context, R.layout.full_screen_photo_item, urls);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoViewHolder holder;
        // A null convertView means no recycled view is available, so the layout is inflated and
        // its child views are looked up once and cached in a holder; recycled views carry that
        // holder in their tag.
        if(convertView == null) {

            // Get the inflater and inflate the XML layout for each item
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.full_screen_photo_item, parent, false);

            holder = new PhotoViewHolder();
            holder.photoView = (PhotoView)convertView.findViewById(R.id.photoView);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);

        } else {

            holder = (PhotoViewHolder)convertView.getTag();

        }

        String url = getItem(position);


        // Options are rebuilt on every call, copying the app defaults and then turning on
        // preferFullImageUrl.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(DisplayOptions.defaultOptions())
                .preferFullImageUrl(true)
                .build();
        // The anonymous listener can only capture an effectively final local, hence this copy of
        // the holder for the view being bound in this call.
        final PhotoViewHolder finalHolder = holder;
        ImageLoader.getInstance().displayImage(url, holder.photoView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                finalHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                finalHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        return convertView;
    }

    private class PhotoViewHolder {
        PhotoView photoView;
        ProgressBar progressBar;
    }


}
