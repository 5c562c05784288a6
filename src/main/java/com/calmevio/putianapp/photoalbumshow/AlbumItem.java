package com.calmevio.putianapp.photoalbumshow;

import java.io.Serializable;

/**
 * 相册列表中的一项，按时间或优先级排序。
 */
public class AlbumItem implements Serializable {
	/** 最新图片的修改时间 */
	public long date;
	/** 优先级，数值大的排前面 */
	public int priority;
}
