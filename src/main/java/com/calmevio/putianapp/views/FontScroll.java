package com.calmevio.putianapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line text that runs from right to left across the view and starts again
 * (the money tree's prize ticker).
 */
public class FontScroll extends TextView {

	public boolean scrolling;
	private float offset;
	private float textWidth;
	private int viewWidth;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (!scrolling) {
				return;
			}
			// 2px every 30ms, about 67px per second.
			offset += 2;
			// Text is drawn at x = viewWidth - offset. At offset textWidth + viewWidth its right
			// end has left the view, and it restarts from the right edge.
			if (offset > textWidth + viewWidth) {
				offset = 0;
			}
			invalidate();
			postDelayed(this, 30);
		}
	};

	public FontScroll(Context context) {
		this(context, null);
	}

	public FontScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	/** Measures the text and the width to run across (the screen width when the view has none yet). */
	public void setup(WindowManager windowManager, int startOffset) {
		// Measures the current text, so call this after setText. A later text change keeps the old
		// width.
		textWidth = getPaint().measureText(getText().toString());
		viewWidth = getWidth();
		// getWidth() is 0 before the first layout.
		if (viewWidth == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			viewWidth = metrics.widthPixels;
		}
		offset = startOffset;
	}

	public void startScroll() {
		scrolling = true;
		// Removing first keeps repeated starts from running two loops at double speed.
		removeCallbacks(step);
		post(step);
	}

	public void stopScroll() {
		scrolling = false;
		removeCallbacks(step);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the text vertically by moving the baseline by half of ascent plus descent.
		float y = getHeight() / 2f - (getPaint().descent() + getPaint().ascent()) / 2;
		getPaint().setColor(getCurrentTextColor());
		canvas.drawText(getText().toString(), viewWidth - offset, y, getPaint());
	}
}
