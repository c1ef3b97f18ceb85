package com.syvavia.Models;

/**
 * The display size and width-to-height ratio of a sticker.
 */
public class StickerMetaData {
    public double size;
    public double ratio;

    public StickerMetaData(double size, double ratio) {
        this.size = size;
        this.ratio = ratio;
    }
}
