package com.calmevio.putianapp.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a screen's content above the soft keyboard when the window does not resize by itself
 * (full-screen or translucent status bar): the content's height follows the visible area.
 * Call attach() in onCreate; it works on the content view set later.
 */
public class KeyboardHeightWatcher {

	private final FrameLayout contentFrame;
	private int lastVisibleHeight;

	/**
	 * The listener stays on the content frame for the activity's lifetime, so the caller need not
	 * keep the instance.
	 */
	public static void attach(Activity activity) {
		new KeyboardHeightWatcher(activity);
	}

	private KeyboardHeightWatcher(Activity activity) {
		contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
		contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContent();
			}
		});
	}

	private void resizeContent() {
		// Before setContentView there is no child to resize.
		if (contentFrame.getChildCount() == 0) {
			return;
		}
		View content = contentFrame.getChildAt(0);
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		// Uses the visible bottom, not the visible height, so a status bar above does not shrink
		// the content.
		int visibleHeight = visible.bottom;
		// requestLayout below triggers another layout pass. The equal-height check ends that pass
		// here instead of looping.
		if (visibleHeight <= 0 || visibleHeight == lastVisibleHeight) {
			return;
		}
		int fullHeight = content.getRootView().getHeight();
		ViewGroup.LayoutParams params = content.getLayoutParams();
		// A keyboard is assumed when more than a quarter of the root is hidden. On a 2000px root,
		// that means a visible bottom below 1500.
		if (fullHeight - visibleHeight > fullHeight / 4) {
			// keyboard shown
			params.height = visibleHeight;
		} else {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		content.requestLayout();
		lastVisibleHeight = visibleHeight;
	}
}
