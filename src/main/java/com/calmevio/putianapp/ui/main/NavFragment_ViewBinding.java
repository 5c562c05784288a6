/*
 * Connects NavFragment to its layout. The constructor looks up the four navigation buttons by id,
 * stores them in the fragment's fields, and routes each button's clicks to onClickView through a
 * debouncing listener. unbind reverses all of this and may run only once.
 */
package com.calmevio.putianapp.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.widget.NavigationButton;

public class NavFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the binding is already released.
   */
  private NavFragment target;

  /**
   * Kept so unbind can remove the click listeners after the fragment's fields are nulled.
   */
  private View navItemIndexView;
  private View navItemZhiptView;
  private View navItemMsgView;
  private View navItemMeView;

  @UiThread
  public NavFragment_ViewBinding(final NavFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is absent from the layout, and
    // castView then checks that the view is a NavigationButton.
    view = Utils.findRequiredView(source, R.id.nav_item_index, "field 'navItemIndex' and method 'onClickView'");
    target.navItemIndex = Utils.castView(view, R.id.nav_item_index, "field 'navItemIndex'", NavigationButton.class);
    navItemIndexView = view;
    // The debouncing listener suppresses rapid repeated taps, so onClickView is not run twice for
    // one quick double click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // The other three buttons repeat the same lookup, cast and listener wiring.
    view = Utils.findRequiredView(source, R.id.nav_item_zhipt, "field 'navItemZhipt' and method 'onClickView'");
    target.navItemZhipt = Utils.castView(view, R.id.nav_item_zhipt, "field 'navItemZhipt'", NavigationButton.class);
    navItemZhiptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_item_msg, "field 'navItemMsg' and method 'onClickView'");
    target.navItemMsg = Utils.castView(view, R.id.nav_item_msg, "field 'navItemMsg'", NavigationButton.class);
    navItemMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_item_me, "field 'navItemMe' and method 'onClickView'");
    target.navItemMe = Utils.castView(view, R.id.nav_item_me, "field 'navItemMe'", NavigationButton.class);
    navItemMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the null checks in selectTab, setMsgCount and the fragment getters
    // skip work once the views are gone.
    target.navItemIndex = null;
    target.navItemZhipt = null;
    target.navItemMsg = null;
    target.navItemMe = null;

    // Removing the listeners stops each view from holding a reference back to the fragment.
    navItemIndexView.setOnClickListener(null);
    navItemIndexView = null;
    navItemZhiptView.setOnClickListener(null);
    navItemZhiptView = null;
    navItemMsgView.setOnClickListener(null);
    navItemMsgView = null;
    navItemMeView.setOnClickListener(null);
    navItemMeView = null;
  }
}
