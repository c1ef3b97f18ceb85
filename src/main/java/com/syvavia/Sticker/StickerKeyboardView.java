/*
 * Builds the sticker keyboard: a vertical layout with a 48 dp tab row above a ViewPager that holds
 * one four-column GridView per sticker pack. init creates every grid up front, each with its own
 * StickerViewAdapter for that pack index, the listener given to the constructor and a cell size of
 * a quarter of the given width. The pager adapter only attaches and detaches these prebuilt grids,
 * and the tab strip takes each page's icon from it. measureStickerPopupHeight returns a stored or
 * default height that setHeight can apply.
 */
package com.syvavia.Sticker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;

import java.util.ArrayList;

import org.telegram.messenger.PagerSlidingTabStrip;

public class StickerKeyboardView extends LinearLayout {

    public static final String SHARED_PREF_KEYBOARD_HEIGHT = "com.syvavia.eko.keyboard_height";
    public static final int DEFAULT_HEIGHT = 270;

    private static final int STRIP_HEIGHT = 48;

    private ArrayList<StickerViewAdapter> adapters = new ArrayList<StickerViewAdapter>();
    private ArrayList<GridView> views = new ArrayList<GridView>();

    private StickerViewAdapter.StickerKeyboardListener stickerKeyboardListener;
    private int width;

    public StickerKeyboardView(Context context, int width, StickerViewAdapter.StickerKeyboardListener delegate) {
        super(context);
        this.width = width;
        stickerKeyboardListener = delegate;
        init();
    }

    public static int measureStickerPopupHeight(Context context) {
        // A stored height of -1, the value returned when the key is absent, falls back to
        // DEFAULT_HEIGHT passed through Utilities.dp.
        int height = context.getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE).getInt(SHARED_PREF_KEYBOARD_HEIGHT, -1);
        if (height == -1) {
            height = Utilities.dp(DEFAULT_HEIGHT, context);
        }
        return height;
    }

    public void setHeight(int height) {
        // Needs layout params to be set already, so call it only after the view has been added to
        // a parent.
        getLayoutParams().height = height;
        requestLayout();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < StickerViewAdapter.STICKER_PACKS_TOTAL; i++) {
            GridView gridview = new GridView(getContext());
            StickerViewAdapter stickerViewAdapter = new StickerViewAdapter(getContext(), i);
            stickerViewAdapter.setDelegate(stickerKeyboardListener);
            // With 4 columns, each cell takes a quarter of the width: a width of 1080 gives cells
            // of 270.
            stickerViewAdapter.setCellSize(width / 4);
            gridview.setNumColumns(4);
            gridview.setVerticalSpacing((int)getResources().getDimension(R.dimen.padding_small));
            gridview.setAdapter(stickerViewAdapter);
            adapters.add(stickerViewAdapter);
            views.add(gridview);
        }

        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new StickerPagesAdapter());
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(getContext());
        tabs.setViewPager(pager);
        tabs.setIndicatorColorResource(R.color.AppPrimaryColor);
        tabs.setUnderlineColorResource(R.color.White);

        LinearLayout tabRow = new LinearLayout(getContext());
        tabRow.setOrientation(HORIZONTAL);
        tabRow.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // The tab row height is STRIP_HEIGHT converted from dp to pixels for the current display.
        addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STRIP_HEIGHT, getResources().getDisplayMetrics())));

        addView(pager);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to EXACTLY at the offered size, so a parent offering AT_MOST
        // 800 for height still gets a keyboard measured at exactly 800.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    public void setListener(StickerViewAdapter.StickerKeyboardListener delegate) {
        this.stickerKeyboardListener = delegate;
    }

    public void invalidateViews() {
        for (GridView view : views) {
            if (view != null) {
                view.invalidateViews();
            }
        }
    }

    private class StickerPagesAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        /**
         * Holds one icon per pack, in the same order as the packs in StickerViewAdapter;
         * getPageIconResId indexes it by page position.
         */
        private int[] icons = {R.drawable.ic_sticker_default, R.drawable.ic_sticker_nero, R.drawable.ic_sticker_aqualien, R.drawable.ic_sticker_bunny, R.drawable.ic_sticker_beaver, R.drawable.ic_sticker_bat, R.drawable.ic_sticker_veggie};

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            View view = views.get(position);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getPageIconResId(final int index) {
            return icons[index];
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Pages are never rebuilt: the same GridView from views is added here and removed in
            // destroyItem. It is also returned as the page key, which isViewFromObject checks by
            // identity.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }
    }
}
