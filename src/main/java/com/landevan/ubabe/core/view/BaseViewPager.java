/*
 * Adds nothing to ViewPager; both constructors pass straight through, the second for inflation
 * from XML layouts.
 */
package com.landevan.ubabe.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class BaseViewPager extends ViewPager {
    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
