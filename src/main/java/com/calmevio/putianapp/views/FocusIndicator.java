/*
 * Draws a hollow circle centred in the view. Each focus call sets the stroke colour and shows the
 * view, and focusCancel only hides it.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera's focus ring: shown white while focusing, green on success, red on failure,
 * and hidden when the focus is cancelled.
 */
public class FocusIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FocusIndicator(Context context) {
		this(context, null);
	}

	public FocusIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		// Stays hidden until the first focus call.
		setVisibility(View.INVISIBLE);
	}

	private void showRing(int color) {
		paint.setColor(color);
		setVisibility(View.VISIBLE);
		invalidate();
	}

	public void focus() {
		showRing(0xFFFFFFFF);
	}

	public void focusSuccess() {
		showRing(0xFF4CAF50);
	}

	public void focusFail() {
		showRing(0xFFF44336);
	}

	public void focusCancel() {
		setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius keeps a stroke width of margin so the ring is not clipped: in a 100 × 80 view
		// r = 40 - 4 = 36.
		float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
