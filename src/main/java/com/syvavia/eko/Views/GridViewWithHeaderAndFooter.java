package com.syvavia.eko.Views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The media gallery's grid: a GridView with header and footer rows.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
