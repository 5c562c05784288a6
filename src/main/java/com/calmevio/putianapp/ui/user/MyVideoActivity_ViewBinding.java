/*
 * Finds the activity's six views by id inside a source view and stores them in its fields. The
 * back and delete views get click listeners that both call onViewClicked. The one-argument
 * constructor searches the whole window through its decor view. unbind clears those fields and
 * detaches both listeners, and a second unbind throws IllegalStateException.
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

public class MyVideoActivity_ViewBinding implements Unbinder {
  private MyVideoActivity target;

  /**
   * Kept only so unbind can remove the back view's click listener; the next field does the same
   * for the delete view.
   */
  private View view2131296449;

  private View view2131296718;

  @UiThread
  public MyVideoActivity_ViewBinding(MyVideoActivity target) {
    this(target,target.getWindow().getDecorView());
  }

  @UiThread
  public MyVideoActivity_ViewBinding(final MyVideoActivity target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, fails here with a message that names the field.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", SlidingTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ScrollEnableViewPager.class);
    // Looked up once, then used both for the field cast and as the click target.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onViewClicked'");
    target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
    view2131296449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_iv, "field 'deleteIv' and method 'onViewClicked'");
    target.deleteIv = Utils.castView(view, R.id.delete_iv, "field 'deleteIv'", ImageView.class);
    view2131296718 = view;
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
    MyVideoActivity target = this.target;
    // target is cleared right after this check, so any later call to unbind fails at it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewpager = null;
    target.backIv = null;
    target.deleteIv = null;
    target.titleBar = null;
    target.titleBarLayout = null;

    view2131296449.setOnClickListener(null);
    view2131296449 = null;
    view2131296718.setOnClickListener(null);
    view2131296718 = null;
  }
}
