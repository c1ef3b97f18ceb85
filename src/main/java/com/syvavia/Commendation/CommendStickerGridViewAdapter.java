/*
 * Feeds the sticker grid on the compose screen from the shared STICKERS list, one image per
 * position in list order. Each cell draws the checked look whenever the grid marks its position as
 * checked. setCellHeight lets the owner size the cells once the grid's height is known.
 */
package com.syvavia.Commendation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvavia.Sticker.StickerUtils;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommendStickerGridViewAdapter extends BaseAdapter {
    Context context;
    private int height;
    private final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    public CommendStickerGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return CommendSticker.STICKERS.size();
    }

    @Override
    public CommendSticker getItem(int position) {
        return CommendSticker.STICKERS.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new view is built on every call and convertView is never reused, so each cell's
        // position and parent stay fixed for its lifetime.
        ImageView imageView = new ImageView(context) {
            // Adds the checked state when the list marks this position as checked
            @Override
            public int[] onCreateDrawableState(int extraSpace) {
                // One extra slot is reserved because mergeDrawableStates writes into this array
                // and needs room for the checked state.
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                if (((AbsListView)parent).isItemChecked(position)) {
                    mergeDrawableStates(drawableState, CHECKED_STATE_SET);
                }
                return drawableState;
            }
        };
        int padding = Utilities.dp(16, context);
        imageView.setPadding(0, padding, 0, padding);
        imageView.setBackgroundResource(R.drawable.bg_checked_sticker);
        // A height of zero means none has been set yet, so the cell keeps default layout params
        // until setCellHeight is called.
        if (height != 0)
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(getItem(position).stickerPath), imageView, DisplayOptions.stickerOptions());
        return imageView;
    }

    public void setCellHeight(int height) {
        this.height = height;
    }
}
