/*
 * Binds the saved-items screen's six views (tab bar, pager, back and delete icons, title bar and
 * its outer layout) to the activity's fields. It attaches a debounced click listener to the back
 * and delete icons, and both listeners call `onViewClicked`, which switches on the view id. The
 * constructor throws if any required view is missing or has the wrong type. `unbind()` clears the
 * fields, detaches the two listeners and may run only once.
 */
package com.calmevio.putianapp.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.widget.ScrollEnableViewPager;

public class MyCollectActivity_ViewBinding implements Unbinder {
    private MyCollectActivity target;

    /**
     * Kept so unbind can detach the listeners after the activity's fields have been cleared.
     */
    private View backIvView;
    private View deleteIvView;

    @UiThread
    public MyCollectActivity_ViewBinding(MyCollectActivity target) {
        // The window's decor view is the search root, so the activity's content view must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyCollectActivity_ViewBinding(final MyCollectActivity target, View source) {
        this.target = target;

        View view;
        // The description text appears in the exception message if the id is missing or the view
        // has the wrong type.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", SlidingTabLayout.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ScrollEnableViewPager.class);
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onViewClicked'");
        target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
        backIvView = view;
        // The debounced listener filters rapid repeated taps before they reach `onViewClicked`.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_iv, "field 'deleteIv' and method 'onViewClicked'");
        target.deleteIv = Utils.castView(view, R.id.delete_iv, "field 'deleteIv'", ImageView.class);
        deleteIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
        target.titleBarLayout = Utils.findRequiredViewAsType(source, R.id.title_bar_layout, "field 'titleBarLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCollectActivity target = this.target;
        // The target is nulled by the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewpager = null;
        target.backIv = null;
        target.deleteIv = null;
        target.titleBar = null;
        target.titleBarLayout = null;

        // Removing the listeners releases their references to the activity.
        backIvView.setOnClickListener(null);
        backIvView = null;
        deleteIvView.setOnClickListener(null);
        deleteIvView = null;
    }
}
