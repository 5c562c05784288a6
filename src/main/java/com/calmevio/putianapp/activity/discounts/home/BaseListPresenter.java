/*
 * Base for list screens: stores the context, root view and handler, creates a new d helper, then
 * calls the initViews hook before the initData hook; these two and release are empty here for
 * subclasses to override.
 */
package com.calmevio.putianapp.activity.discounts.home;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.c.a.a.d;
import com.calmevio.putianapp.activity.discounts.utils.LoadMoreListView;
import com.calmevio.putianapp.activity.discounts.utils.TotiPotentListView;

public abstract class BaseListPresenter implements TotiPotentListView.CommViewListener {

    protected Context context;
    protected d asyncHelper;
    protected Handler handler;
    protected View rootView;
    protected TotiPotentListView dataView;
    protected LoadMoreListView loadMoreListView;

    protected BaseListPresenter(Context context, View rootView, Handler handler) {
        this.context = context;
        this.rootView = rootView;
        this.handler = handler;
        asyncHelper = new d();
        // Both hooks run inside this constructor, before any subclass field initializers, so an
        // override already sees asyncHelper, but a subclass field with its own initializer is set
        // again after the hook returns.
        initViews(rootView);
        initData();
    }

    protected void initData() {

    }

    protected void initViews(View view) {

    }

    protected void release() {

    }
}
