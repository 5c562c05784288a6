/*
 * Binds the short-video screen's views into fields of a DroidShortVideoActivity and sends clicks
 * on nine of them to its onViewClicked method. The constructor looks up each view under a root
 * view, assigns it to the target, and for clickable views also keeps its own reference and
 * attaches a debouncing listener. unbind must run at most once: it clears the target's fields,
 * then uses the kept references to detach every listener.
 */
package com.calmevio.putianapp.ui.post;

import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.views.FocusIndicator;
import com.calmevio.putianapp.views.SectionProgressBar;

public class DroidShortVideoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private DroidShortVideoActivity target;

  /**
   * Kept apart from target.backIv because unbind nulls the target's fields first and still needs
   * this reference afterwards to detach the listener; the other view* fields work the same way.
   */
  private View viewBackIv;

  private View viewRecord15;

  private View viewRecord30;

  private View viewPostIv;

  private View viewLightIv;

  private View viewSwitchIv;

  private View viewDeleteIv;

  private View viewPostexIv;

  private View viewPhotographTv;

  @UiThread
  public DroidShortVideoActivity_ViewBinding(DroidShortVideoActivity target) {
    // Uses the window's decor view as the lookup root, so the whole window is searched; the layout
    // must already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DroidShortVideoActivity_ViewBinding(final DroidShortVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found under source or the view is not a
    // GLSurfaceView, so a layout without this view fails at bind time rather than later.
    target.glSurfaceView = Utils.findRequiredViewAsType(source, R.id.glSurfaceView, "field 'glSurfaceView'", GLSurfaceView.class);
    target.recordProgressbar = Utils.findRequiredViewAsType(source, R.id.record_progressbar, "field 'recordProgressbar'", SectionProgressBar.class);
    // The description string only feeds the exception message when the view is missing; the view
    // is fetched untyped first so it can be both cast into the field and given a listener.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onViewClicked'");
    target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
    viewBackIv = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous debounced
    // click has been handled on the main thread, so rapid double taps do not run the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All nine listeners call the same method and pass the clicked view, so the handler has to
        // tell the buttons apart through that view.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_15, "field 'record15' and method 'onViewClicked'");
    target.record15 = Utils.castView(view, R.id.record_15, "field 'record15'", TextView.class);
    viewRecord15 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_30, "field 'record30' and method 'onViewClicked'");
    target.record30 = Utils.castView(view, R.id.record_30, "field 'record30'", TextView.class);
    viewRecord30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_iv, "field 'lightIv' and method 'onViewClicked'");
    target.lightIv = Utils.castView(view, R.id.light_iv, "field 'lightIv'", ImageView.class);
    viewLightIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_iv, "field 'switchIv' and method 'onViewClicked'");
    target.switchIv = Utils.castView(view, R.id.switch_iv, "field 'switchIv'", ImageView.class);
    viewSwitchIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_iv, "field 'postIv' and method 'onViewClicked'");
    target.postIv = Utils.castView(view, R.id.post_iv, "field 'postIv'", ImageView.class);
    viewPostIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordIv is bound as a field only and gets no click listener here.
    target.recordIv = Utils.findRequiredViewAsType(source, R.id.record_iv, "field 'recordIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.photograph_tv, "field 'photographTv' and method 'onViewClicked'");
    target.photographTv = Utils.castView(view, R.id.photograph_tv, "field 'photographTv'", TextView.class);
    viewPhotographTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // bottomLayout, mFocusIndicator and ll_record are also field-only bindings with no click
    // routing.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    target.mFocusIndicator = Utils.findRequiredViewAsType(source, R.id.focus_indicator, "field 'mFocusIndicator'", FocusIndicator.class);
    view = Utils.findRequiredView(source, R.id.delete_iv, "field 'delete_iv' and method 'onViewClicked'");
    target.delete_iv = Utils.castView(view, R.id.delete_iv, "field 'delete_iv'", ImageView.class);
    viewDeleteIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ll_record = Utils.findRequiredViewAsType(source, R.id.ll_record, "field 'll_record'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.postex_iv, "field 'postexIv' and method 'onViewClicked'");
    target.postexIv = Utils.castView(view, R.id.postex_iv, "field 'postexIv'", ImageView.class);
    viewPostexIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DroidShortVideoActivity target = this.target;
    // A second unbind call ends here with an exception instead of calling setOnClickListener on
    // the view fields, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the remaining work so that any later call hits the guard above.
    this.target = null;

    target.glSurfaceView = null;
    target.recordProgressbar = null;
    target.backIv = null;
    target.record15 = null;
    target.record30 = null;
    target.lightIv = null;
    target.switchIv = null;
    target.postIv = null;
    target.recordIv = null;
    target.photographTv = null;
    target.bottomLayout = null;
    target.mFocusIndicator = null;
    target.delete_iv = null;
    target.ll_record = null;
    target.postexIv = null;

    // Each anonymous listener captures the activity, so detaching the listeners removes the views'
    // references to it, not just this binding's references.
    viewBackIv.setOnClickListener(null);
    viewBackIv = null;
    viewRecord15.setOnClickListener(null);
    viewRecord15 = null;
    viewRecord30.setOnClickListener(null);
    viewRecord30 = null;
    viewLightIv.setOnClickListener(null);
    viewLightIv = null;
    viewSwitchIv.setOnClickListener(null);
    viewSwitchIv = null;
    viewPostIv.setOnClickListener(null);
    viewPostIv = null;
    viewPhotographTv.setOnClickListener(null);
    viewPhotographTv = null;
    viewDeleteIv.setOnClickListener(null);
    viewDeleteIv = null;
    viewPostexIv.setOnClickListener(null);
    viewPostexIv = null;
  }
}
