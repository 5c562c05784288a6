// Stand-in for the FloatingText library's obfuscated FloatingText "g" (not served): a text (e.g. "+1")
// that floats up from a view. Built with g.a: c(int) colour, d(int) text size in px, a(String) text,
// a(int)/b(int) x/y offset, a(animator), i() build; a() attaches it to the activity's window,
// a(View) floats it from the centre of that view.
package com.ufreedom.uikit;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ufreedom.uikit.a.d;

public class g {
	private final Activity activity;
	private final int color;
	private final int textSize;
	private final String text;
	private final int offsetX;
	private final int offsetY;
	private final d animator;
	private TextView textView;

	private g(a builder) {
		this.activity = builder.activity;
		this.color = builder.color;
		this.textSize = builder.textSize;
		this.text = builder.text;
		this.offsetX = builder.offsetX;
		this.offsetY = builder.offsetY;
		this.animator = builder.animator;
	}

	/** Attaches the (hidden) text to the activity's content layer. */
	public void a() {
		ViewGroup layer = (ViewGroup) activity.findViewById(android.R.id.content);
		if (layer == null || textView != null) {
			return;
		}
		textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setVisibility(View.INVISIBLE);
		layer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Floats the text up from the centre of the given view. */
	public void a(View from) {
		if (textView == null) {
			a();
		}
		final TextView view = textView;
		if (view == null || from == null) {
			return;
		}
		View layer = (View) view.getParent();
		int[] layerPos = new int[2];
		int[] fromPos = new int[2];
		layer.getLocationOnScreen(layerPos);
		from.getLocationOnScreen(fromPos);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.setTranslationY(0f);
		view.setAlpha(1f);
		view.setX(fromPos[0] - layerPos[0] + (from.getWidth() - view.getMeasuredWidth()) / 2f + offsetX);
		view.setY(fromPos[1] - layerPos[1] + (from.getHeight() - view.getMeasuredHeight()) / 2f + offsetY);
		view.setVisibility(View.VISIBLE);
		Runnable hide = new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.INVISIBLE);
			}
		};
		if (animator != null) {
			animator.a(view, hide);
		} else {
			view.post(hide);
		}
	}

	public static class a {
		private final Activity activity;
		private int color;
		private int textSize = 40;
		private String text = "";
		private int offsetX;
		private int offsetY;
		private d animator;

		public a(Activity activity) {
			this.activity = activity;
		}

		public a c(int color) {
			this.color = color;
			return this;
		}

		public a d(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public a a(String text) {
			this.text = text;
			return this;
		}

		public a a(int offsetX) {
			this.offsetX = offsetX;
			return this;
		}

		public a b(int offsetY) {
			this.offsetY = offsetY;
			return this;
		}

		public a a(d animator) {
			this.animator = animator;
			return this;
		}

		public g i() {
			return new g(this);
		}
	}
}
