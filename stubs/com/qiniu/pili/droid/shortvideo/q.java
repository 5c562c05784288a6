// Stand-in for PLShortVideo's obfuscated media file reader "q" (not served): reads a video file's duration,
// size and frames with Android's MediaMetadataRetriever.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class q {
	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	public q(String path) {
		retriever.setDataSource(path);
	}

	/** Duration in ms. */
	public long e() {
		return parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	}

	/** Width as shown (rotation applied). */
	public int f() {
		return (int) parse(retriever.extractMetadata(rotated() ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
				: MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
	}

	/** Height as shown (rotation applied). */
	public int g() {
		return (int) parse(retriever.extractMetadata(rotated() ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
				: MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
	}

	/** The frame at timeMs (the nearest key frame when keyFrame is true), scaled to width x height; null if none. */
	public PLVideoFrame a(long timeMs, boolean keyFrame, int width, int height) {
		Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L,
				keyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
		if (frame == null) {
			return null;
		}
		if (width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
			frame = Bitmap.createScaledBitmap(frame, width, height, true);
		}
		return new PLVideoFrame(frame, timeMs);
	}

	/** Releases the file. */
	public void a() {
		try {
			retriever.release();
		} catch (Exception e) {
			// already released
		}
	}

	private boolean rotated() {
		long rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		return rotation == 90 || rotation == 270;
	}

	private static long parse(String value) {
		try {
			return value == null ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
