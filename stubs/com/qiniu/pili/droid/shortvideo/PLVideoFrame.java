// Stand-in for PLShortVideo's PLVideoFrame (not served): one decoded video frame; h() gives its bitmap.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

public class PLVideoFrame {
	private final Bitmap bitmap;
	private final long timeMs;

	PLVideoFrame(Bitmap bitmap, long timeMs) {
		this.bitmap = bitmap;
		this.timeMs = timeMs;
	}

	public Bitmap h() {
		return bitmap;
	}
}
