/*
 * Draws three pieces on one line: the reached rectangle from the left padding, the percentage text
 * after a gap, and the unreached rectangle from after the text to the right padding. Max stays
 * above zero, so the divisions in onDraw never divide by zero.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** A horizontal progress bar with the percentage drawn at the end of the reached part. */
public class NumberProgressBar extends View {

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long max = 100;
	private long progress;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		reachedPaint.setColor(0xFFFF3D7F);
		unreachedPaint.setColor(0xFFCCCCCC);
		textPaint.setColor(0xFFFF3D7F);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setMax(long max) {
		// Zero or negative values are ignored.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public long getMax() {
		return max;
	}

	public void setProgress(long progress) {
		// Clamped to 0..max, so 150 with max 100 stores 100 and -5 stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public long getProgress() {
		return progress;
	}

	public void incrementProgressBy(long by) {
		setProgress(progress + by);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Makes room for the text: 12 sp at density 3 gives 36 px text and a 57 px height.
		int height = (int) (textPaint.getTextSize() * 1.6f);
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = (int) (progress * 100 / max) + "%";
		float textWidth = textPaint.measureText(text);
		float gap = textPaint.getTextSize() / 3;
		// The width left once the text and its two gaps are taken out. The reached part takes its
		// share of this width, so even at 100% the text ends a gap before the right padding.
		float usable = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
		float centerY = getHeight() / 2f;
		float barHeight = Math.max(2, getHeight() / 8f);
		float left = getPaddingLeft();
		// Example: 300 px wide, no padding, 30 px text, 36 px text size: gap 12, usable 246, and
		// at 30% the reached end is at 73.8.
		float reachedEnd = left + usable * progress / max;
		canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
		canvas.drawText(text, reachedEnd + gap, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float rest = reachedEnd + textWidth + 2 * gap;
		canvas.drawRect(rest, centerY - barHeight / 2, getWidth() - getPaddingRight(), centerY + barHeight / 2, unreachedPaint);
	}
}
