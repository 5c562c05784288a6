// Stand-in for PLShortVideo's obfuscated short-video recorder "ad" (not served; its camera/GL encoder is
// native): a recorder without camera frames. Resume reports it ready, sections are timed by the clock up to
// the record setting's maximum length, and saving writes one file (a small MP4 header holding the sections'
// lengths) at the record setting's output path and hands that path on.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ad {
	/** Error code given to an.a(int) when there is nothing to save or the file can't be written. */
	public static final int ERROR_SAVE_FAILED = -1;

	private v stateListener;
	private m focusListener;
	private u record;
	/** Lengths in ms of the recorded sections. */
	private final List<Long> sections = new ArrayList<Long>();
	private long sectionStart = -1;

	public void a(v listener) {
		this.stateListener = listener;
	}

	public void a(m listener) {
		this.focusListener = listener;
	}

	public void a(GLSurfaceView preview, PLCameraSetting camera, r microphone, PLVideoEncodeSetting video,
			a_2 audio, k beauty, u record) {
		this.record = record;
	}

	/** Resume: ready to record. */
	public void a() {
		if (record != null && stateListener != null) {
			stateListener.a();
		}
	}

	/** Pause: a running section ends. */
	public void b() {
		if (sectionStart >= 0) {
			f();
		}
	}

	/** Destroy. */
	public void c() {
		stateListener = null;
		focusListener = null;
	}

	/** Begin a section; refused while one runs or when the maximum length is reached. */
	public boolean e() {
		if (record == null || sectionStart >= 0 || total() >= record.b()) {
			return false;
		}
		sectionStart = System.currentTimeMillis();
		if (stateListener != null) {
			stateListener.c();
		}
		return true;
	}

	/** End the current section. */
	public boolean f() {
		if (sectionStart < 0) {
			return false;
		}
		long began = total();
		long length = Math.min(System.currentTimeMillis() - sectionStart, record.b() - began);
		sectionStart = -1;
		sections.add(length);
		if (stateListener != null) {
			stateListener.d();
			stateListener.a(began, began + length, sections.size());
			if (total() >= record.b()) {
				stateListener.e();
			}
		}
		return true;
	}

	/** Delete the last section. */
	public boolean g() {
		if (sections.isEmpty() || sectionStart >= 0) {
			return false;
		}
		long length = sections.remove(sections.size() - 1);
		if (stateListener != null) {
			stateListener.b(total(), total() + length, sections.size());
		}
		return true;
	}

	/** Delete all sections. */
	public boolean h() {
		if (sectionStart >= 0) {
			return false;
		}
		sections.clear();
		return true;
	}

	/** Cancel saving. */
	public void i() {
	}

	/** Save the sections into one file at the output path. */
	public void a(an listener) {
		if (sections.isEmpty() || record == null || record.outputPath == null) {
			listener.a(ERROR_SAVE_FAILED);
			return;
		}
		File out = new File(record.outputPath);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		ByteBuffer box = ByteBuffer.allocate(24 + 8 + 8 * sections.size());
		box.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(512).put("isomiso2".getBytes());
		box.putInt(8 + 8 * sections.size()).put("free".getBytes());
		for (long length : sections) {
			box.putLong(length);
		}
		try {
			FileOutputStream stream = new FileOutputStream(out);
			try {
				stream.write(box.array());
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			listener.a(ERROR_SAVE_FAILED);
			return;
		}
		listener.a(1.0f);
		listener.a(out.getAbsolutePath());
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

	private long total() {
		long sum = 0;
		for (long length : sections) {
			sum += length;
		}
		return sum;
	}
}
