package com.calmevio.putianapp.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the emoji codes in a text into pictures of the given size (in sp). */
public class EmojiSpanBuilder {

	/**
	 * Codes with no entry in EmojiData, such as [e00] or [e50], fail indexOf below and stay as
	 * text.
	 */
	private static final Pattern CODE = Pattern.compile("\\[e\\d{2}\\]");

	private static int px(Context context, int sizeSp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
				context.getResources().getDisplayMetrics());
	}

	private static void applyAll(Context context, Spannable target, int sizeSp) {
		// Scans the whole target, so every code in a builder gets a span, not only the codes from
		// the message.
		Matcher m = CODE.matcher(target.toString());
		int size = px(context, sizeSp);
		while (m.find()) {
			int index = EmojiData.indexOf(m.group());
			if (index >= 0) {
				target.setSpan(new CenteredImageSpan(EmojiData.picture(index, size)), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** The text with its emoji codes shown as pictures. */
	public static SpannableString build(Context context, String text, int sizeSp) {
		// Null text gives an empty result.
		SpannableString result = new SpannableString(text == null ? "" : text);
		applyAll(context, result, sizeSp);
		return result;
	}

	/** Shows as pictures the emoji codes of the message wherever they stand in the builder. */
	public static void applyEmojiSpans(Context context, SpannableStringBuilder builder, String message, int sizeSp) {
		if (message == null || builder == null) {
			return;
		}
		Matcher m = CODE.matcher(message);
		// The message only decides whether the builder is scanned at all.
		if (m.find()) {
			applyAll(context, builder, sizeSp);
		}
	}
}
