// Stand-in for the app's modified Universal Image Loader: puts a loaded bitmap into its ImageView.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public interface BitmapDisplayer {
    void display(Bitmap bitmap, ImageView view, LoadedFrom loadedFrom);
}
