/*
 * Looks up three required views of ZhiPTFragment by id, checks their types, and stores them in its
 * fields; unbind nulls them again and throws if called twice.
 */
package com.calmevio.putianapp.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.calmevio.putianapp.R;

public class ZhiPTFragment_ViewBinding implements Unbinder {
  private ZhiPTFragment target;

  @UiThread
  public ZhiPTFragment_ViewBinding(ZhiPTFragment target, View source) {
    this.target = target;

    // Each lookup fails with its field description if the id is absent or the view is not of the
    // requested type.
    target.loadDataView = Utils.findRequiredViewAsType(source, R.id.loadDataView, "field 'loadDataView'", LoadDataLayout.class);
    target.titlebar_layout = Utils.findRequiredViewAsType(source, R.id.titlebar_layout, "field 'titlebar_layout'", RelativeLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZhiPTFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind hits the check above.
    this.target = null;

    target.loadDataView = null;
    target.titlebar_layout = null;
    target.titlebar = null;
  }
}
