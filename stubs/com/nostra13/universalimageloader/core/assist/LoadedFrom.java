// Stand-in for the app's modified Universal Image Loader: where a displayed bitmap came from.
package com.nostra13.universalimageloader.core.assist;

public enum LoadedFrom {
    /** http:// or https:// */
    NETWORK,
    /** file://, content://, assets:// or drawable:// */
    DISK,
    /** the memory cache */
    MEMORY
}
