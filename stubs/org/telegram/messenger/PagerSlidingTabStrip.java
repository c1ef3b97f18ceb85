// Stand-in for the app's copy of PagerSlidingTabStrip (org.telegram.messenger): the served com.astuetz one.
package org.telegram.messenger;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon tabs when the pager's adapter is an IconTabProvider, else text tabs from getPageTitle.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
