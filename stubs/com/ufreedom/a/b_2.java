// Stand-in for the FloatingView library's obfuscated Floating "b" (not served): a(element) puts the
// floating view on the activity's content layer over the anchor's top-left corner plus the offsets, runs
// its transition and removes it afterwards.
package com.ufreedom.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class b_2 {
	private final Activity activity;

	public b_2(Activity activity) {
		this.activity = activity;
	}

	public void a(d element) {
		final ViewGroup layer = (ViewGroup) activity.findViewById(android.R.id.content);
		final View view = element.target;
		if (layer == null || view == null) {
			return;
		}
		int[] layerPos = new int[2];
		layer.getLocationOnScreen(layerPos);
		int x = element.offsetX;
		int y = element.offsetY;
		if (element.anchor != null) {
			int[] anchorPos = new int[2];
			element.anchor.getLocationOnScreen(anchorPos);
			x += anchorPos[0] - layerPos[0];
			y += anchorPos[1] - layerPos[1];
		}
		ViewGroup.LayoutParams source = view.getLayoutParams();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				source != null ? source.width : ViewGroup.LayoutParams.WRAP_CONTENT,
				source != null ? source.height : ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		layer.addView(view, lp);
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				layer.removeView(view);
			}
		};
		if (element.transition != null) {
			element.transition.applyFloating(view, remove);
		} else {
			view.post(remove);
		}
	}
}
