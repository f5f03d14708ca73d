/*
 * Adds nothing to ViewPager. Both constructors only pass their arguments to super, so it behaves
 * as a plain ViewPager.
 */
package net.cyneza.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the splash / guide pages.
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
