package com.calmevio.putianapp.model;

import android.graphics.Bitmap;

/**
 * Order code data. bmp is text, and the decoded image is kept in erWeiMaBmp.
 */
public class OrderYiMaBO extends BaseBO {
	
	private String bmp;
	private String additional;
	private String seq_status;
	
	public String getBmp() {
		return bmp;
	}
	public void setBmp(String bmp) {
		this.bmp = bmp;
	}
	public String getAdditional() {
		return additional;
	}
	public void setAdditional(String additional) {
		this.additional = additional;
	}
	/**
	 * The getter and setter are camelCase, while the field name is seq_status.
	 */
	public String getSeqStatus() {
		return seq_status;
	}
	public void setSeqStatus(String seq_status) {
		this.seq_status = seq_status;
	}
	
	/**
	 * Bitmap does not implement Serializable, so the field is transient (Gson skips it too).
	 */
	public transient Bitmap erWeiMaBmp; //二维码图片
}
