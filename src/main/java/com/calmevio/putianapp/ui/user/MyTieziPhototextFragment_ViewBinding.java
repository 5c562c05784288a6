/*
 * Connects the fragment's annotated view fields and click handler to a given root view, and clears
 * them again on unbind. The constructor looks up each required view, casts it to the field's type
 * and routes clicks on all_layout, cancel_tv and delete_tv to onViewClicked; those three views are
 * kept so unbind can detach their listeners.
 */
package com.calmevio.putianapp.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.calmevio.putianapp.R;

public class MyTieziPhototextFragment_ViewBinding implements Unbinder {
  private MyTieziPhototextFragment target;

  private View viewAllLayout;
  private View viewCancelTv;
  private View viewDeleteTv;

  @UiThread
  public MyTieziPhototextFragment_ViewBinding(final MyTieziPhototextFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field when the layout lacks this id or
    // the view has another type.
    target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    target.allSelectIv = Utils.findRequiredViewAsType(source, R.id.all_select_iv, "field 'allSelectIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.all_layout, "field 'allLayout' and method 'onViewClicked'");
    target.allLayout = Utils.castView(view, R.id.all_layout, "field 'allLayout'", LinearLayout.class);
    viewAllLayout = view;
    // DebouncingOnClickListener ignores further clicks until it is re-enabled on the main thread,
    // so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    viewCancelTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv, "field 'deleteTv' and method 'onViewClicked'");
    target.deleteTv = Utils.castView(view, R.id.delete_tv, "field 'deleteTv'", TextView.class);
    viewDeleteTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTieziPhototextFragment target = this.target;
    // A second unbind throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadDataView = null;
    target.allSelectIv = null;
    target.allLayout = null;
    target.cancelTv = null;
    target.deleteTv = null;
    target.deleteLayout = null;

    // Removing the listeners keeps these views from holding anonymous listeners that refer to the
    // fragment after unbind.
    viewAllLayout.setOnClickListener(null);
    viewAllLayout = null;
    viewCancelTv.setOnClickListener(null);
    viewCancelTv = null;
    viewDeleteTv.setOnClickListener(null);
    viewDeleteTv = null;
  }
}
