package com.calmevio.putianapp.model;

/**
 * 首页图片
 */
public class IndexPicListBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String picture;

	public String getPicture() {
		return picture;
	}
}
