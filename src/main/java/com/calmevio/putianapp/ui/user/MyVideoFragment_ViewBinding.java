/*
 * Binds views from an inflated layout into a MyVideoFragment's fields and routes clicks on three
 * of them to the fragment's onViewClicked. The constructor looks up each required view in source
 * and casts it to the widget type the field expects. It keeps the three clickable views in its own
 * fields so that unbind can detach their listeners. unbind clears everything, and a second call
 * throws.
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
import com.caltezo.widget.recyclerviewwithfooter.RecyclerViewWithFooter;
import com.calmevio.putianapp.R;

public class MyVideoFragment_ViewBinding implements Unbinder {
  private MyVideoFragment target;

  /**
   * These hold only the views that get click listeners, so that unbind can remove those listeners
   * later.
   */
  private View allLayoutView;
  private View cancelTvView;
  private View deleteTvView;

  @UiThread
  public MyVideoFragment_ViewBinding(final MyVideoFragment target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view makes these Utils calls throw, and the quoted text names the
    // field in the error.
    target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerViewWithFooter.class);
    target.allSelectIv = Utils.findRequiredViewAsType(source, R.id.all_select_iv, "field 'allSelectIv'", ImageView.class);
    // One lookup serves both the field and the listener, so the message names both.
    view = Utils.findRequiredView(source, R.id.all_layout, "field 'allLayout' and method 'onViewClicked'");
    target.allLayout = Utils.castView(view, R.id.all_layout, "field 'allLayout'", LinearLayout.class);
    allLayoutView = view;
    // The debouncing listener suppresses rapid repeat clicks. It passes the clicked view along so
    // that onViewClicked can tell all_layout, cancel_tv and delete_tv apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv, "field 'deleteTv' and method 'onViewClicked'");
    target.deleteTv = Utils.castView(view, R.id.delete_tv, "field 'deleteTv'", TextView.class);
    deleteTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // deleteLayout gets no listener, so it has no saved view field.
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyVideoFragment target = this.target;
    // target is nulled before the clearing starts, so a repeated unbind throws here instead of
    // running a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadDataView = null;
    target.recyclerview = null;
    target.allSelectIv = null;
    target.allLayout = null;
    target.cancelTv = null;
    target.deleteTv = null;
    target.deleteLayout = null;

    // Detaching the listeners drops their anonymous-class references to the fragment.
    allLayoutView.setOnClickListener(null);
    allLayoutView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    deleteTvView.setOnClickListener(null);
    deleteTvView = null;
  }
}
