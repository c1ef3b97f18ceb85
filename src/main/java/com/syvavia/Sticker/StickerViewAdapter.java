/*
 * Fills one sticker pack's grid, where each cell is a square FrameLayout holding a spinner under
 * an image and the sticker at position p is named "pack/p". getView first asks the image loader
 * for the bundled asset. Only if that fails does it load the same path from the remote URL,
 * showing the spinner while the request runs. Tapping a cell reports its path to the delegate, and
 * setCellSize must be called before any cells are built, since new cells take their size from it.
 */
package com.syvavia.Sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class StickerViewAdapter extends BaseAdapter {

    private static final String TAG = "STICKER_ADAPTER";

    // Stickers are pre-grouped into packs
    // Insert pack name in packs array and sticker length in packsLength array, respectively
    private static final String[] packs = {"default", "nero", "aqualien", "bunny", "beaver", "bat", "veggie" };
    /**
     * Must have one entry per pack in packs, matched by index. getCount returns the entry for this
     * adapter's pack, so pack index 2 shows 56 cells at positions 0 to 55.
     */
    private static final int[] packsLength = { 32, 40, 56, 32, 24, 16, 16 };
    public static int STICKER_PACKS_TOTAL = packs.length;

    public interface StickerKeyboardListener {
        void didSelectSticker(String path);
    }

    private int currentPackIdx = 0;
    private int size;
    private Context context;
    private StickerKeyboardListener delegate;

    public StickerViewAdapter(Context context, int packIdx) {
        this.context = context;
        this.currentPackIdx = packIdx;
    }

    private String makePathFromPos(int position) {
        // For example, pack index 1 and position 3 give "nero/3".
        return packs[currentPackIdx] + "/" + position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            FrameLayout layout = new FrameLayout(context);
            viewHolder = new ViewHolder();
            viewHolder.imageView = new ImageView(context);
            // Cells take the size set by setCellSize; the field is 0 if it was never called.
            layout.setLayoutParams(new AbsListView.LayoutParams(size, size));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_normal);
            viewHolder.imageView.setPadding(padding, padding, padding, padding);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        // The position is read from the tag at click time, because each getView
                        // call retags a recycled cell's image with its new position.
                        delegate.didSelectSticker(makePathFromPos((Integer) view.getTag()));
                    }
                }
            });

            viewHolder.progressBar = new ProgressBar(context);
            viewHolder.progressBar.setPadding(padding, padding, padding, padding);
            viewHolder.progressBar.setIndeterminate(true);
            viewHolder.progressBar.setVisibility(View.GONE);

            // The spinner is added first, so the image, added later, is drawn over it.
            layout.addView(viewHolder.progressBar);
            layout.addView(viewHolder.imageView);
            convertView = layout;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.imageView.setTag(position);

        final ViewHolder holder = viewHolder;
        ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(makePathFromPos(position)), viewHolder.imageView, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Not in the bundled assets, fall back to loading it from the server
                ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(makePathFromPos(position)), holder.imageView, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The spinner appears only for the network fallback; the asset load never
                        // shows it.
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Hiding the spinner here also clears one left visible on a recycled cell by an
                // earlier network load.
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return packsLength[currentPackIdx];
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setDelegate(StickerKeyboardListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Kept in the cell's tag, so recycled cells reuse their image and spinner instead of building
     * new ones.
     */
    private class ViewHolder {
        public ProgressBar progressBar;
        public ImageView imageView;
    }

    public void setCellSize(int size) {
        this.size = size;
    }
}
