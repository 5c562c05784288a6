/*
 * Butter Knife binding for MyHuibiActivity: the constructor looks up the list, the loading layout
 * and the balance text by id under a root view and stores them in the activity's fields, and
 * unbind sets them back to null.
 */
package com.calmevio.putianapp.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.RecyclerViewWithFooter;
import com.calmevio.putianapp.R;

public class MyHuibiActivity_ViewBinding implements Unbinder {
  private MyHuibiActivity target;

  @UiThread
  public MyHuibiActivity_ViewBinding(MyHuibiActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHuibiActivity_ViewBinding(MyHuibiActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, and the
    // quoted field name goes into that message.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerViewWithFooter.class);
    target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    target.tvGoldNum = Utils.findRequiredViewAsType(source, R.id.tv_gold_num, "field 'tvGoldNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHuibiActivity target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.loadDataView = null;
    target.tvGoldNum = null;
  }
}
