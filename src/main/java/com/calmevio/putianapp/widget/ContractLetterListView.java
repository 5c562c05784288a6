/*
 * Draws 27 labels ("#" and then A–Z) in a vertical strip, giving each an equal slice of the
 * height. A touch maps the finger's height to a slice, highlights that label in red and reports it
 * to the listener once per change. Lifting or cancelling the touch clears the highlight.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** The A–Z index bar beside the contact list; touching a letter tells the listener. */
public class ContractLetterListView extends View {

	public interface OnLetterTouchListener {
		void onLetterTouched(String letter);
	}

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterTouchListener listener;
	/**
	 * Index of the highlighted label, or -1 while nothing is held.
	 */
	private int touched = -1;

	public ContractLetterListView(Context context) {
		this(context, null);
	}

	public ContractLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnLetterTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touched ? 0xFFE53935 : 0xFF666666);
			// The baseline is the cell centre minus half of (ascent + descent). Ascent is
			// negative, so this moves the text down until the glyphs sit centred in the cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot: on a 540 px view, y = 100 gives 100 / 540 × 27 = 5, which is "E". A y
		// past the bottom gives 27 or more and is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The index != touched check means a finger held inside one cell calls the
				// listener only once.
				if (index >= 0 && index < LETTERS.length && index != touched) {
					touched = index;
					if (listener != null) {
						listener.onLetterTouched(LETTERS[index]);
					}
					invalidate();
				}
				break;
			default:
				touched = -1;
				invalidate();
				break;
		}
		return true;
	}
}
