/*
 * SwipeRefreshLayout whose spinner always uses the app's swipeRefreshColor; the colour is set in
 * the two-argument constructor, which the one-argument constructor also goes through.
 */
package com.caltezo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.caltezo.R;

public class WkSwipeRefreshLayout extends SwipeRefreshLayout {
    public WkSwipeRefreshLayout(Context context){
        this(context, null);
    }

    public WkSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.swipeRefreshColor);
    }
}
