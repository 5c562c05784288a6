/*
 * Binds the video list screen's RecyclerView and no-data TextView into PostVideoActivity's fields,
 * with no click listeners. Each lookup throws if its view is missing or has the wrong type. unbind
 * nulls both fields and may be called only once; a second call throws IllegalStateException.
 */
package com.calmevio.putianapp.ui.post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmevio.putianapp.R;

public class PostVideoActivity_ViewBinding implements Unbinder {
  private PostVideoActivity target;

  @UiThread
  public PostVideoActivity_ViewBinding(PostVideoActivity target) {
    // Searches the whole window through the decor view, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostVideoActivity_ViewBinding(PostVideoActivity target, View source) {
    this.target = target;

    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.no_data_layout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'no_data_layout'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any repeated unbind call fails at the guard above.
    this.target = null;

    target.recyclerview = null;
    target.no_data_layout = null;
  }
}
