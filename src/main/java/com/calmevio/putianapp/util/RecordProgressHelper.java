package com.calmevio.putianapp.util;

import android.app.Activity;
import android.view.WindowManager;

import com.calmevio.putianapp.views.SectionProgressBar;

/**
 * Looks after the recording screen's progress bar: a fresh bar when recording is set up, and the
 * screen kept on while the recorder is open.
 */
public class RecordProgressHelper {

	private final Activity activity;
	private SectionProgressBar progressBar;

	public RecordProgressHelper(Activity activity) {
		this.activity = activity;
	}

	public void setProgressBar(SectionProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * The bar is reset only if setProgressBar ran before this.
	 */
	public void init() {
		if (progressBar != null) {
			progressBar.reset();
		}
		// Stays on until release(). Without that call the screen stays on while this activity's
		// window is shown.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void release() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressBar = null;
	}
}
