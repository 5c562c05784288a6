package com.calmevio.putianapp.model;

/**
 * 图片（地址和说明）
 */
public class ImageBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String image;
	private String desc;
	public String image_url;
	public String image_text;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}
}
