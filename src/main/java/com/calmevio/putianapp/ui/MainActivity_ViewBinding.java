/*
 * Connects MainActivity's layouts and image views to their views by id and routes clicks on five
 * of them to the activity's single onViewClicked method. The constructor looks up each view, casts
 * it to the field's type and attaches a debounced click listener. It keeps each clickable view so
 * unbind can later remove those listeners. unbind clears both the activity fields and the kept
 * views.
 */
package com.calmevio.putianapp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmevio.putianapp.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can detach the click listeners, because the activity fields are nulled
   * first.
   */
  private View postImagetxtLayoutView;
  private View postVideoLayoutView;
  private View postQuestionanswerLayoutView;
  private View llOverrideView;
  private View ivPostView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source view given, lookups search the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // One local is reused for each lookup; each view is found once, then cast with the same id
    // used in error messages.
    View view;
    view = Utils.findRequiredView(source, R.id.post_imagetxt_layout, "field 'postImagetxtLayout' and method 'onViewClicked'");
    target.postImagetxtLayout = Utils.castView(view, R.id.post_imagetxt_layout, "field 'postImagetxtLayout'", LinearLayout.class);
    postImagetxtLayoutView = view;
    // The debounced listener drops a quick repeated tap, and every clickable view passes itself to
    // the same handler so the activity can tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_video_layout, "field 'postVideoLayout' and method 'onViewClicked'");
    target.postVideoLayout = Utils.castView(view, R.id.post_video_layout, "field 'postVideoLayout'", LinearLayout.class);
    postVideoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_questionanswer_layout, "field 'postQuestionanswerLayout' and method 'onViewClicked'");
    target.postQuestionanswerLayout = Utils.castView(view, R.id.post_questionanswer_layout, "field 'postQuestionanswerLayout'", LinearLayout.class);
    postQuestionanswerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_override, "field 'llOverride' and method 'onViewClicked'");
    target.llOverride = Utils.castView(view, R.id.ll_override, "field 'llOverride'", LinearLayout.class);
    llOverrideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // These two views are bound for access only, with no click handler.
    target.activityMainUi = Utils.findRequiredViewAsType(source, R.id.activity_main_ui, "field 'activityMainUi'", LinearLayout.class);
    target.viewTop = Utils.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    view = Utils.findRequiredView(source, R.id.iv_post, "field 'ivPost' and method 'onViewClicked'");
    target.ivPost = Utils.castView(view, R.id.iv_post, "field 'ivPost'", ImageView.class);
    ivPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind twice throws, since the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postImagetxtLayout = null;
    target.postVideoLayout = null;
    target.postQuestionanswerLayout = null;
    target.llOverride = null;
    target.activityMainUi = null;
    target.viewTop = null;
    target.ivPost = null;

    // Detaching the listeners drops their references to the activity, whose fields are already
    // null.
    postImagetxtLayoutView.setOnClickListener(null);
    postImagetxtLayoutView = null;
    postVideoLayoutView.setOnClickListener(null);
    postVideoLayoutView = null;
    postQuestionanswerLayoutView.setOnClickListener(null);
    postQuestionanswerLayoutView = null;
    llOverrideView.setOnClickListener(null);
    llOverrideView = null;
    ivPostView.setOnClickListener(null);
    ivPostView = null;
  }
}
