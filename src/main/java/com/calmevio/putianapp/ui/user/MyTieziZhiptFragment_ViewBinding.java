/*
 * Links MyTieziZhiptFragment's annotated fields to views found by id under a source view. Taps on
 * all_layout, cancel_tv and delete_tv are routed to its onViewClicked through debouncing
 * listeners. The constructor fills every field at once, and unbind clears the fields and listeners
 * and may run only once.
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

public class MyTieziZhiptFragment_ViewBinding implements Unbinder {
  private MyTieziZhiptFragment target;

  private View allLayoutView;
  private View cancelTvView;
  private View deleteTvView;

  /**
   * The findRequired calls fail when an id is missing or the view has another type, naming the
   * quoted field in the message. The three clickable views are kept so their listeners can be
   * removed later.
   */
  @UiThread
  public MyTieziZhiptFragment_ViewBinding(final MyTieziZhiptFragment target, View source) {
    this.target = target;

    View view;
    target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    target.allSelectIv = Utils.findRequiredViewAsType(source, R.id.all_select_iv, "field 'allSelectIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.all_layout, "field 'allLayout' and method 'onViewClicked'");
    target.allLayout = Utils.castView(view, R.id.all_layout, "field 'allLayout'", LinearLayout.class);
    allLayoutView = view;
    // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession before
    // passing the view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv, "field 'deleteTv' and method 'onViewClicked'");
    target.deleteTv = Utils.castView(view, R.id.delete_tv, "field 'deleteTv'", TextView.class);
    deleteTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTieziZhiptFragment target = this.target;
    // A second unbind throws because target is already null. Nulling the fields below drops the
    // fragment's references to these views.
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
