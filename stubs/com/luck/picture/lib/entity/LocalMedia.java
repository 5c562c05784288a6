// Stand-in for PictureSelector's LocalMedia (not served): one picture or video on the device.
package com.luck.picture.lib.entity;

public class LocalMedia {
	private final String path;
	private final long duration;

	public LocalMedia(String path, long duration) {
		this.path = path;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	/** Duration in ms (0 for a picture). */
	public long getDuration() {
		return duration;
	}
}
