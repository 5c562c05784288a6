// Stand-in for RoundCornerProgressBar (not served): a rounded bar drawing progress out of 100 (grey track,
// blue progress).
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerProgressBar extends View {
	private static final float MAX = 100f;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float progress;

	public RoundCornerProgressBar(Context context) {
		this(context, null);
	}

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Colours are fixed and the maximum is always 100 in this stub, while the library can take
		// the track colour, progress colour and maximum from XML attributes.
		trackPaint.setColor(0xFFDDDDDD);
		progressPaint.setColor(0xFF208BDD);
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(MAX, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		rect.right = getWidth() * progress / MAX;
		canvas.drawRoundRect(rect, radius, radius, progressPaint);
	}
}
