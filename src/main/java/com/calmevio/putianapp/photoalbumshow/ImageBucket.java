package com.calmevio.putianapp.photoalbumshow;

import java.io.Serializable;
import java.util.List;

/**
 * 一个相册（媒体库中的一个 bucket）及其图片。
 */
public class ImageBucket implements Serializable {
	public String bucketId;
	public String bucketName;
	/** 图片张数 */
	public int count;
	/** 最新图片的修改时间 */
	public long date;
	/** 最新一张图片的路径，用作相册封面 */
	public String thumbnailPath;
	public List<ImageItem> imageList;
}
