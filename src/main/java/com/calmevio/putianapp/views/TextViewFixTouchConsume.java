/*
 * The movement method sets linkHit on the view when a touch lands on a clickable span. The view's
 * onTouchEvent then reports the touch as consumed only in that case, and with any other movement
 * method it keeps the usual TextView result.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with clickable spans that passes touches outside the spans on to its parent
 * (so a list row stays clickable). LocalLinkMovementMethod makes the spans clickable.
 */
public class TextViewFixTouchConsume extends TextView {

	boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before super, because super runs the movement method that may set it for this
		// event.
		linkHit = false;
		boolean res = super.onTouchEvent(event);
		// With LocalLinkMovementMethod a touch off the spans returns false, so the parent row can
		// handle it.
		return linkHit || (!(getMovementMethod() instanceof LocalLinkMovementMethod) && res);
	}

	/** Clicks the span under the finger; other touches are not consumed. */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new LocalLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Turns view coordinates into layout coordinates by removing the padding and
				// adding the scroll.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				if (layout == null) {
					return false;
				}
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0) {
					// DOWN on a span also returns true so that the following UP reaches this
					// method, and the click fires only on UP.
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				}
				return false;
			}
			// Moves and other actions get the usual link handling.
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
