package com.calmevio.putianapp.model;

/**
 * 订单跟踪的一条记录
 */
public class TrackBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int type;
	private int state;
	private String image;
	private long time;

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public String getImage() {
		return image;
	}

	public long getTime() {
		return time;
	}
}
