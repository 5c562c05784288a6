/*
 * Binds the video-editing screen's views to the activity's fields and wires its clickable views to
 * the activity. The constructor looks up each view under the root by id and throws if any required
 * view is missing. It writes the view into the matching activity field. Five of the views (the
 * cover image, the delete icon, the add icon, the save-select layout and the edit-cover text) also
 * get a debounced click listener. All five listeners call the same `onViewClicked(View)`, so that
 * method must tell them apart by view id. `unbind()` reverses the binding and may be called only
 * once per instance.
 */
package com.calmevio.putianapp.ui.post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmevio.putianapp.R;

public class PostVideoEditActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It is set to null on unbind, and that null is what makes a second unbind
     * call fail.
     */
    private PostVideoEditActivity target;

    /**
     * The views that have click listeners are also kept here, so unbind can detach the listeners
     * after the target's fields are cleared.
     */
    private View videoCoverIvView;
    private View videoDeleteIvView;
    private View addVideoIvView;
    private View saveSelectLayoutView;
    private View editCoverTvView;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set when this runs.
     */
    @UiThread
    public PostVideoEditActivity_ViewBinding(PostVideoEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PostVideoEditActivity_ViewBinding(final PostVideoEditActivity target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a click listener: find it, cast it,
        // store it, then attach the listener.
        View view;
        // The description string appears in the exception message if the id is absent or the view
        // has a different type.
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
        target.videoFrameLayout = Utils.findRequiredViewAsType(source, R.id.video_frame_layout, "field 'videoFrameLayout'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.video_cover_iv, "field 'videoCoverIv' and method 'onViewClicked'");
        target.videoCoverIv = Utils.castView(view, R.id.video_cover_iv, "field 'videoCoverIv'", ImageView.class);
        videoCoverIvView = view;
        // A DebouncingOnClickListener filters out rapid repeated taps, so a double tap reaches the
        // activity as a single call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Bound to a field only; no click handler is attached to this view.
        target.videoPlayIv = Utils.findRequiredViewAsType(source, R.id.video_paly_iv, "field 'videoPlayIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.video_delete_iv, "field 'videoDeleteIv' and method 'onViewClicked'");
        target.videoDeleteIv = Utils.castView(view, R.id.video_delete_iv, "field 'videoDeleteIv'", ImageView.class);
        videoDeleteIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The layout bound here has no click handler; taps are handled only on the views
        // registered with listeners.
        target.haveVideoLayout = Utils.findRequiredViewAsType(source, R.id.have_video_layout, "field 'haveVideoLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.add_video_iv, "field 'addVideoIv' and method 'onViewClicked'");
        target.addVideoIv = Utils.castView(view, R.id.add_video_iv, "field 'addVideoIv'", ImageView.class);
        addVideoIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.coverLayout = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'coverLayout'", LinearLayout.class);
        target.loadingCoverLayout = Utils.findRequiredViewAsType(source, R.id.loading_cover_layout, "field 'loadingCoverLayout'", LinearLayout.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.saveSelectIv = Utils.findRequiredViewAsType(source, R.id.save_select_iv, "field 'saveSelectIv'", ImageView.class);
        // The save-select layout, not its inner icon bound just above, is the view that receives
        // the click.
        view = Utils.findRequiredView(source, R.id.save_select_layout, "field 'saveSelectLayout' and method 'onViewClicked'");
        target.saveSelectLayout = Utils.castView(view, R.id.save_select_layout, "field 'saveSelectLayout'", LinearLayout.class);
        saveSelectLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_cover_tv, "field 'editCoverTv' and method 'onViewClicked'");
        target.editCoverTv = Utils.castView(view, R.id.edit_cover_tv, "field 'editCoverTv'", TextView.class);
        editCoverTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Bound last; the order of lookups has no effect, because each one searches the same root
        // independently.
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    }

    /**
     * Clears every bound field and click listener; after this the activity's view fields are null.
     */
    @Override
    @CallSuper
    public void unbind() {
        PostVideoEditActivity target = this.target;
        // A second call on the same binding fails here, since the target was nulled by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentLayout = null;
        target.videoFrameLayout = null;
        target.videoCoverIv = null;
        target.videoPlayIv = null;
        target.videoDeleteIv = null;
        target.haveVideoLayout = null;
        target.addVideoIv = null;
        target.coverLayout = null;
        target.loadingCoverLayout = null;
        target.recyclerview = null;
        target.saveSelectIv = null;
        target.saveSelectLayout = null;
        target.editCoverTv = null;
        target.bottomLayout = null;

        // Detaching the listeners removes the views' references to the anonymous listeners, which
        // hold the activity.
        videoCoverIvView.setOnClickListener(null);
        videoCoverIvView = null;
        videoDeleteIvView.setOnClickListener(null);
        videoDeleteIvView = null;
        addVideoIvView.setOnClickListener(null);
        addVideoIvView = null;
        saveSelectLayoutView.setOnClickListener(null);
        saveSelectLayoutView = null;
        editCoverTvView.setOnClickListener(null);
        editCoverTvView = null;
    }
}
