/*
 * Subclasses ViewPager only to pass both constructors through; inflation from layout XML uses the
 * one that takes an AttributeSet.
 */
package com.gartalin.bletest.help;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that activity_help inflates.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
