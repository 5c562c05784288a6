package com.calmevio.putianapp.model;

/**
 * One picker entry. isPhotograph marks the entry that acts as a take-photo button, not as an
 * image.
 */
public class PhotoAlbumShowItemBO extends BaseBO {
	/**
	 * 相簿 多媒体
	 */
	private static final long serialVersionUID = 7856046298482029524L;
	/**
	 * path 中内容的路径
	 */
	public String imagePath;
	
	/**
	 * 时间
	 */
	public long date;
	
	/**
	 * 是否选中
	 */
	public boolean isSelected;
	
	/**
	 * 是否为拍照的按钮
	 */
	public int isPhotograph;
}
