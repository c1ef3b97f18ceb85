/*
 * An ArrayAdapter of image url strings that binds each url to a thumbnail cell through Universal
 * Image Loader. Recycled cells are reused through a view holder kept in the view's tag. The column
 * width set by the activity caps each thumbnail's width and height, and each cell's own spinner is
 * shown when loading starts and hidden when it completes.
 */
package com.syvavia.Group.Media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageGalleryViewAdapter extends ArrayAdapter<String> {

    /**
     * Stays 0 until setColWidth is called. It is applied only when a cell is inflated, so it must
     * be set before the grid first draws.
     */
    private int colWidth;

    public ImageGalleryViewAdapter(Context context) {
        super(context, R.layout.image_gallery_item);
    }

    public void setColWidth(int width) {
        colWidth = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.image_gallery_item, parent, false);

            holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            // The cap is applied only to newly inflated cells. A recycled cell keeps the limits it
            // got when it was created.
            holder.imageView.setMaxWidth(colWidth);
            holder.imageView.setMaxHeight(colWidth);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        }
        else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // A recycled cell may still be loading an earlier url. Calling displayImage again with the
        // same ImageView gives that view its new url.
        final String url = getItem(position);

        // A final copy, so that the anonymous listener below can use this cell's holder.
        final ImageViewHolder localHolder = holder;

        ImageLoader.getInstance().displayImage(
                url,
                holder.imageView,
                DisplayOptions.getImageGalleryThumbnailOptions(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The spinner belongs to this cell's holder, so only the cell being loaded
                        // shows it.
                        localHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        localHolder.progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }
        );

        return convertView;
    }

    private class ImageViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

}
