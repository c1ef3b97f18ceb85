/*
 * Integer codes 0 through 7 that name image sources and purposes, with 0 meaning that none was
 * supplied.
 */
package com.syvavia.eko.Utils;

public class ImageRequestCode {
    public final static int NotSupplied = 0;
    public final static int Camera = 1;
    public final static int Gallery = 2;
    public final static int ForAvatar = 3;
    public final static int ForCoverPhoto = 4;
    public final static int Crop = 5;
    public final static int CameraCrop = 6;
    public final static int GalleryCrop = 7;

}
