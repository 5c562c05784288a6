// Stand-in for PLShortVideo's obfuscated short-video recorder "ad" (not served; its camera/GL encoder is
// native): it answers as a recorder whose camera cannot be set up: resume reports the set-up error to the
// state listener, no section can be recorded, and saving reports failure.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

public class ad {
	/** Error code given to v.a(int) and an.a(int) when the camera and encoder cannot be set up. */
	public static final int ERROR_SETUP_CAMERA_FAILED = -1;

	private v stateListener;
	private m focusListener;
	private boolean prepared;

	public void a(v listener) {
		this.stateListener = listener;
	}

	public void a(m listener) {
		this.focusListener = listener;
	}

	public void a(GLSurfaceView preview, PLCameraSetting camera, r microphone, PLVideoEncodeSetting video,
			a_2 audio, k beauty, u record) {
		prepared = true;
	}

	/** Resume: opens the camera, which fails here. */
	public void a() {
		if (prepared && stateListener != null) {
			stateListener.a(ERROR_SETUP_CAMERA_FAILED);
		}
	}

	/** Pause. */
	public void b() {
	}

	/** Destroy. */
	public void c() {
		stateListener = null;
		focusListener = null;
	}

	/** Begin a section: refused, the camera is not running. */
	public boolean e() {
		return false;
	}

	/** End the current section: there is none. */
	public boolean f() {
		return false;
	}

	/** Delete the last section: there is none. */
	public boolean g() {
		return false;
	}

	/** Delete all sections: none are kept, so this always succeeds. */
	public boolean h() {
		return true;
	}

	/** Cancel saving. */
	public void i() {
	}

	/** Save the sections into one file: nothing was recorded. */
	public void a(an listener) {
		listener.a(ERROR_SETUP_CAMERA_FAILED);
	}

	/** Manual focus at a point: no camera to focus. */
	public void a(int indicatorWidth, int indicatorHeight, int x, int y) {
	}

	/** Switch between back and front camera. */
	public void k() {
	}

	/** Flash light on/off: no flash. */
	public boolean c(boolean on) {
		return false;
	}

	/** Whether the camera has a flash light. */
	public boolean o() {
		return false;
	}
}
