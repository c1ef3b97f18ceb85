// Stand-in for the app's modified Universal Image Loader: how a decoded image is fitted to its target size.
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
    /** Subsampled by the largest power of two that keeps both sides at least the target's. */
    IN_SAMPLE_POWER_OF_2,
    /** As above, then scaled down so that it just covers the target. */
    EXACTLY
}
