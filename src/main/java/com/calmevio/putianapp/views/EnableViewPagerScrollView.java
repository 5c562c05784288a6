/*
 * A ScrollView that never intercepts touches and never handles them itself, so every gesture stays
 * with the touched child and this view does not scroll by finger. Each intercepted event still
 * goes to the gesture detector and the base class, but both results are discarded and false is
 * returned.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EnableViewPagerScrollView extends ScrollView {
    private GestureDetector gestureDetector;
    private float lastScrollDelta;

    public EnableViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
