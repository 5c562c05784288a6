/*
 * Binds the follow list activity's two views, the list and its state layout, by id, and clears
 * them again on unbind. The constructor throws if either view is missing. `unbind()` throws if it
 * is called a second time.
 */
package com.calmevio.putianapp.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltezo.widget.WkListView;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.calmevio.putianapp.R;

public class MyAttentActivity_ViewBinding implements Unbinder {
    private MyAttentActivity target;

    @UiThread
    public MyAttentActivity_ViewBinding(MyAttentActivity target) {
        // The window's decor view is the search root, so this must run after the content view is
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyAttentActivity_ViewBinding(MyAttentActivity target, View source) {
        this.target = target;

        target.wkListView = Utils.findRequiredViewAsType(source, R.id.wk_list_view, "field 'wkListView'", WkListView.class);
        target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyAttentActivity target = this.target;
        // The target is nulled on the first unbind, so a repeated call is reported here instead of
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wkListView = null;
        target.loadDataView = null;
    }
}
