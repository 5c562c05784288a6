/*
 * Lets the platform draw the horizontal bar, then draws the indicator drawable over it, centred
 * above the reached end, with the progress text centred on it. The indicator's size is read from
 * its bounds. A drawable with empty bounds gives no top padding and draws at zero size.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with an indicator drawable riding above the reached end; the
 * indicator shows the progress text made by the ProgressTextFormatter (or "n%").
 */
public class SaundProgressBar extends ProgressBar {

	public interface ProgressTextFormatter {
		String format(int progress);
	}

	private Drawable indicator;
	private ProgressTextFormatter formatter;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SaundProgressBar(Context context) {
		this(context, null);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
	}

	public void setProgressIndicator(Drawable indicator) {
		this.indicator = indicator;
		// Top padding of the indicator's height pushes the bar below the band where the indicator
		// rides.
		int top = indicator == null ? 0 : indicator.getBounds().height();
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	public void setTextFormatter(ProgressTextFormatter formatter) {
		this.formatter = formatter;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Also guards the division by getMax below.
		if (indicator == null || getMax() <= 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float x = getPaddingLeft() + width * (float) getProgress() / getMax();
		int w = indicator.getBounds().width();
		int h = indicator.getBounds().height();
		// Keeps the indicator inside the view. With 200 px width, no padding and a 40 px
		// indicator, 50% gives x = 100 and left = 80, and 0% gives left 0 rather than -20.
		int left = (int) Math.max(0, Math.min(x - w / 2f, getWidth() - w));
		indicator.setBounds(left, 0, left + w, h);
		indicator.draw(canvas);
		// Integer arithmetic: 33 of 200 shows "16%".
		String text = formatter != null ? formatter.format(getProgress()) : (getProgress() * 100 / getMax()) + "%";
		canvas.drawText(text, left + w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
