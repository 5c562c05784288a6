package com.calmevio.putianapp.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Gestures on a full-screen video: a vertical drag on the right half changes the volume,
 * on the left half the screen brightness.
 */
public class FullScreenGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final Activity activity;
	private final AudioManager audioManager;
	private float volumeRemainder;

	public FullScreenGestureListener(Activity activity) {
		this.activity = activity;
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		volumeRemainder = 0f;
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || Math.abs(distanceY) <= Math.abs(distanceX)) {
			return false;
		}
		int width = activity.getWindow().getDecorView().getWidth();
		int height = activity.getWindow().getDecorView().getHeight();
		if (height <= 0) {
			return false;
		}
		float delta = distanceY / height;
		if (e1.getX() > width / 2f) {
			if (audioManager != null) {
				int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeRemainder += delta * max * 2;
				int step = (int) volumeRemainder;
				volumeRemainder -= step;
				int target = Math.max(0, Math.min(max, current + step));
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
			}
		} else {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			float brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
			lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + delta));
			activity.getWindow().setAttributes(lp);
		}
		return true;
	}
}
