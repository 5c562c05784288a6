// Stand-in for PLShortVideo's PLVideoEncodeSetting (not served): encoding size, bitrate (b), frame rate
// (a(int)) and hardware encoding (a(boolean)).
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
	public enum VIDEO_ENCODING_SIZE_LEVEL {
		VIDEO_ENCODING_SIZE_LEVEL_360P_3, VIDEO_ENCODING_SIZE_LEVEL_480P_1, VIDEO_ENCODING_SIZE_LEVEL_720P_3
	}

	private VIDEO_ENCODING_SIZE_LEVEL sizeLevel;
	private int bitrate;
	private int fps;
	private boolean hwEncode;

	public PLVideoEncodeSetting(Context context) {
	}

	public PLVideoEncodeSetting a(VIDEO_ENCODING_SIZE_LEVEL level) {
		this.sizeLevel = level;
		return this;
	}

	public PLVideoEncodeSetting b(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}

	public PLVideoEncodeSetting a(int fps) {
		this.fps = fps;
		return this;
	}

	public PLVideoEncodeSetting a(boolean hwEncode) {
		this.hwEncode = hwEncode;
		return this;
	}
}
