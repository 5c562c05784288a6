package com.calmevio.putianapp.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the text's own colour, without an underline.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		// super isn't called, so neither the link colour nor the underline is applied and the text
		// keeps its own colour.
		ds.setUnderlineText(false);
	}
}
