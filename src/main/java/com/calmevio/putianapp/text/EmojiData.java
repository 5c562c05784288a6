package com.calmevio.putianapp.text;

/**
 * The emoji the reply and post editors offer: 49 codes, shown 20 a page on three pages
 * (the third holds 9). A code is plain text in a post; EmojiSpanBuilder shows it as a
 * picture.
 */
public class EmojiData {

	public static final int PAGE_SIZE = 20;

	public static final String[] emojiCodes = new String[49];

	static {
		for (int i = 0; i < emojiCodes.length; i++) {
			// The codes run [e01] to [e49]. EmojiSpanBuilder matches exactly two digits.
			emojiCodes[i] = String.format("[e%02d]", i + 1);
		}
	}

	/** Index of the code, or -1. */
	public static int indexOf(String code) {
		for (int i = 0; i < emojiCodes.length; i++) {
			if (emojiCodes[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** The placeholder picture of an emoji: a solid disc with a colour of its own. */
	public static android.graphics.drawable.Drawable picture(int index, int size) {
		android.graphics.drawable.GradientDrawable disc = new android.graphics.drawable.GradientDrawable();
		disc.setShape(android.graphics.drawable.GradientDrawable.OVAL);
		// The hue steps 37° per index and wraps at 360, so index 10 gives 10°.
		disc.setColor(android.graphics.Color.HSVToColor(new float[]{(index * 37) % 360, 0.6f, 0.95f}));
		disc.setSize(size, size);
		// The bounds are set here because CenteredImageSpan draws using the drawable's bounds.
		disc.setBounds(0, 0, size, size);
		return disc;
	}
}
