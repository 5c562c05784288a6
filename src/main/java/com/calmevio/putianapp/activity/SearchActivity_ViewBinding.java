/*
 * Binds SearchActivity's annotated view fields and its single click handler to views in a layout.
 * The one-argument constructor looks views up in the activity's window decor view, so the content
 * view must be set before binding. Each required view is found by id and cast to its field type.
 * The back, clear and search views each get a debouncing listener that calls onViewClicked. unbind
 * clears every field and listener and may run only once; after that, target is null and a second
 * call throws IllegalStateException.
 */
package com.calmevio.putianapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.widget.ScrollEnableViewPager;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View leftbackView;

  private View clearView;

  private View searchView;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // The quoted field description is used in the error raised when the view is missing or has the
    // wrong type.
    target.titlebar_layout = Utils.findRequiredViewAsType(source, R.id.title_bar_layout, "field 'titlebar_layout'", RelativeLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titlebar'", RelativeLayout.class);
    // Each clickable view is looked up once, then cast for its field and given a listener, so the
    // field and the listener share one view.
    view = Utils.findRequiredView(source, R.id.leftback_iv, "field 'leftbackIv' and method 'onViewClicked'");
    target.leftbackIv = Utils.castView(view, R.id.leftback_iv, "field 'leftbackIv'", ImageView.class);
    leftbackView = view;
    // A debouncing listener drops clicks that arrive before the main thread re-enables clicking,
    // so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.searchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'searchEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
    target.clearIv = Utils.castView(view, R.id.clear_iv, "field 'clearIv'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'onViewClicked'");
    target.searchIv = Utils.castView(view, R.id.search_iv, "field 'searchIv'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.searchPagerSlidingTabTabs = Utils.findRequiredViewAsType(source, R.id.search_pagerSlidingTab_tabs, "field 'searchPagerSlidingTabTabs'", CommonTabLayout.class);
    target.searchViewpagerPager = Utils.findRequiredViewAsType(source, R.id.search_viewpager_pager, "field 'searchViewpagerPager'", ScrollEnableViewPager.class);
    target.tvSearchHint = Utils.findRequiredViewAsType(source, R.id.tv_search_hint, "field 'tvSearchHint'", TextView.class);
    target.rlSearch = Utils.findRequiredViewAsType(source, R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
    target.tvResultTitle = Utils.findRequiredViewAsType(source, R.id.tv_result_title, "field 'tvResultTitle'", TextView.class);
    target.deleteHistroyIv = Utils.findRequiredViewAsType(source, R.id.delete_histroy_iv, "field 'deleteHistroyIv'", ImageView.class);
    target.historyTagFlowlayout = Utils.findRequiredViewAsType(source, R.id.history_tag_flowlayout, "field 'historyTagFlowlayout'", TagFlowLayout.class);
    target.historyLayout = Utils.findRequiredViewAsType(source, R.id.history_layout, "field 'historyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // The binding clears only once; the null target left by an earlier call is what makes a second
    // call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references after unbind.
    target.titlebar_layout = null;
    target.titlebar = null;
    target.leftbackIv = null;
    target.searchEt = null;
    target.clearIv = null;
    target.searchIv = null;
    target.searchPagerSlidingTabTabs = null;
    target.searchViewpagerPager = null;
    target.tvSearchHint = null;
    target.rlSearch = null;
    target.tvResultTitle = null;
    target.deleteHistroyIv = null;
    target.historyTagFlowlayout = null;
    target.historyLayout = null;

    // Removing the listeners drops their references to the activity, which each anonymous listener
    // holds through target.
    leftbackView.setOnClickListener(null);
    leftbackView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
