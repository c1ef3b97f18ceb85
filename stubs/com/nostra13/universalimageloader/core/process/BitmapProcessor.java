// Stand-in for the app's modified Universal Image Loader: the type of diskCacheExtraOptions' processor.
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
