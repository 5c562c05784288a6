// Stand-in for PLShortVideo's PLCameraSetting (not served): which camera, preview ratio and size.
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {
	public enum CAMERA_FACING_ID {
		CAMERA_FACING_BACK, CAMERA_FACING_FRONT
	}

	public enum CAMERA_PREVIEW_SIZE_RATIO {
		RATIO_4_3, RATIO_16_9
	}

	public enum CAMERA_PREVIEW_SIZE_LEVEL {
		PREVIEW_SIZE_LEVEL_480P, PREVIEW_SIZE_LEVEL_720P, PREVIEW_SIZE_LEVEL_1080P
	}

	CAMERA_FACING_ID facing = CAMERA_FACING_ID.CAMERA_FACING_BACK;
	private CAMERA_PREVIEW_SIZE_RATIO ratio;
	private CAMERA_PREVIEW_SIZE_LEVEL level;

	public PLCameraSetting a(CAMERA_FACING_ID facing) {
		this.facing = facing;
		return this;
	}

	public PLCameraSetting a(CAMERA_PREVIEW_SIZE_RATIO ratio) {
		this.ratio = ratio;
		return this;
	}

	public PLCameraSetting a(CAMERA_PREVIEW_SIZE_LEVEL level) {
		this.level = level;
		return this;
	}
}
