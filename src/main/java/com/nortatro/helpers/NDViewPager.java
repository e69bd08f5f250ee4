package com.nortatro.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the main screen and the detail screens.
 */
public class NDViewPager extends ViewPager {

    public NDViewPager(Context context) {
        super(context);
    }

    public NDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
