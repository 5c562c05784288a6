/*
 * One photo album bucket for a picker: its id, path, name, priority, date, item count, its image
 * items and a selection flag.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class PhotoAlbumShowBucketBO extends BaseBO{
    /**
	 * 相簿
	 */
	private static final long serialVersionUID = 6631429744379966284L;
	/**
	 * bucket Id
	 */
	public String bucketId;
	/**
	 * 优先级
	 */
	public int priority;
	
	/**
	 * 存放的路径
	 */
	public String bucketPath;
	
	/**
	 * bucket 名称
	 */
	public String  bucketName;
	/**
	 *时间
	 */
	public long date;
	
	/**
	 * 条目数量
	 */
	public int count;
	
	/**
	 * Has no initial value, so it is null until assigned, and count is stored separately from this
	 * list's size.
	 */
	public List<PhotoAlbumShowItemBO> imageList;
	
	
	/**
	 * 是否选中
	 */
	public boolean isSelected;

}
