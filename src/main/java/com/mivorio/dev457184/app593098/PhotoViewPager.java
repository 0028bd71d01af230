/*
 * Adds one piece of state to ViewPager: setCurrentPage records the requested page before moving,
 * so code that reacts to the move can read which page was asked for.
 */
package com.mivorio.dev457184.app593098;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager. pendingItem holds the page asked for by setCurrentPage until the viewer's
 * onPageSelected clears it.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Boxed so that null can mean no page is pending.
     */
    Integer pendingItem = null;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int item, boolean smoothScroll) {
        // Set before setCurrentItem because that call can dispatch onPageSelected at once, and the
        // listener must already see the pending page.
        pendingItem = item;
        setCurrentItem(item, smoothScroll);
    }
}
