/*
 * Connects the fragment's annotated view fields and its onViewClicked handler to the inflated
 * layout, and later undoes that. The constructor finds each required view in source by id, casts
 * it and stores it on target. It routes clicks on all_layout, cancel_tv and delete_tv through
 * debouncing listeners. unbind clears the fields and listeners, and a second call throws
 * IllegalStateException.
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

public class MyCollectTieziFragment_ViewBinding implements Unbinder {
  private MyCollectTieziFragment target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the target
   * fields are set to null.
   */
  private View allLayoutView;
  private View cancelTvView;
  private View deleteTvView;

  @UiThread
  public MyCollectTieziFragment_ViewBinding(final MyCollectTieziFragment target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws during binding, and the quoted text names the field
    // in the error.
    target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    target.allSelectIv = Utils.findRequiredViewAsType(source, R.id.all_select_iv, "field 'allSelectIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.all_layout, "field 'allLayout' and method 'onViewClicked'");
    target.allLayout = Utils.castView(view, R.id.all_layout, "field 'allLayout'", LinearLayout.class);
    allLayoutView = view;
    // DebouncingOnClickListener forwards a tap to onViewClicked, but a tap that comes right after
    // another is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv, "field 'deleteTv' and method 'onViewClicked'");
    target.deleteTv = Utils.castView(view, R.id.delete_tv, "field 'deleteTv'", TextView.class);
    deleteTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCollectTieziFragment target = this.target;
    // target is set to null below, so a second call fails here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadDataView = null;
    target.allSelectIv = null;
    target.allLayout = null;
    target.cancelTv = null;
    target.deleteTv = null;
    target.deleteLayout = null;

    allLayoutView.setOnClickListener(null);
    allLayoutView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    deleteTvView.setOnClickListener(null);
    deleteTvView = null;
  }
}
