/*
 * Defines the fixed set of commendation stickers, each pairing a type name with the asset path of
 * its image. STICKERS is the shared list that adapters index by position.
 */
package com.syvavia.Commendation;

import java.util.ArrayList;

public class CommendSticker {
    public static final ArrayList<CommendSticker> STICKERS = new ArrayList<CommendSticker>(){{
        add(new CommendSticker("creative", "commendation/creative0"));
        add(new CommendSticker("caring", "commendation/caring0"));
        add(new CommendSticker("courageous", "commendation/courageous0"));
        add(new CommendSticker("credible", "commendation/credible0"));
    }};

    public String type;
    public String stickerPath;

    public CommendSticker(String type, String stickerPath) {
        this.type = type;
        this.stickerPath = stickerPath;
    }
}
