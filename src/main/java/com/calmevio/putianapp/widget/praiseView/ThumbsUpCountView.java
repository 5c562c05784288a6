package com.calmevio.putianapp.widget.praiseView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A like (thumbs-up) mark with an optional count beside it. setThumbUp sets the state and
 * the count (0 draws no count); refresh flips the state once the server has taken the
 * like or its withdrawal, moving the count by one.
 */
public class ThumbsUpCountView extends View {

	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path heart = new Path();
	private boolean thumbUp;
	private int count;

	public ThumbsUpCountView(Context context) {
		this(context, null);
	}

	public ThumbsUpCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		textPaint.setColor(0xFF666666);
	}

	public void setThumbUp(boolean thumbUp, int count) {
		this.thumbUp = thumbUp;
		this.count = count;
		invalidate();
	}

	public boolean isThumbUp() {
		return thumbUp;
	}

	public int getCount() {
		return count;
	}

	/** Flips the like state; the count follows when one is shown. */
	public void refresh() {
		thumbUp = !thumbUp;
		// Liking from 0 shows 1. Withdrawing a like at count 0 leaves the count hidden, and the
		// count never goes below 0.
		if (count > 0 || thumbUp) {
			count = Math.max(0, count + (thumbUp ? 1 : -1));
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		// Width covers the mark, a gap of a quarter of its size, and room for four digits of text.
		int width = size + (int) textPaint.measureText("9999") + size / 4;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// The heart takes 80% of the height, is centred vertically and starts at the left edge.
		// The count is drawn a fifth of the height after it.
		float s = h * 0.8f;
		float top = (h - s) / 2;
		heart.reset();
		heart.moveTo(s / 2, top + s);
		heart.cubicTo(-s * 0.2f, top + s * 0.45f, s * 0.2f, top - s * 0.1f, s / 2, top + s * 0.25f);
		heart.cubicTo(s * 0.8f, top - s * 0.1f, s * 1.2f, top + s * 0.45f, s / 2, top + s);
		markPaint.setColor(thumbUp ? 0xFFE53935 : 0xFFBBBBBB);
		markPaint.setStyle(thumbUp ? Paint.Style.FILL : Paint.Style.STROKE);
		markPaint.setStrokeWidth(h / 12);
		canvas.drawPath(heart, markPaint);
		if (count > 0) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// This baseline centres the digits vertically. Ascent is negative, so subtracting the
			// average of ascent and descent moves the text down.
			canvas.drawText(String.valueOf(count), s + h / 5, h / 2 - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}
}
