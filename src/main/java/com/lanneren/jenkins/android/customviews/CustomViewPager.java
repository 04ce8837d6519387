/*
 * ViewPager that stops intercepting touches for paging once its hosting activity is finishing and
 * otherwise behaves like the stock pager.
 */
package com.lanneren.jenkins.android.customviews;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * Stops intercepting touch events once the hosting activity is finishing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        return !((Activity) getContext()).isFinishing() && super.onInterceptTouchEvent(ev);
    }
}
