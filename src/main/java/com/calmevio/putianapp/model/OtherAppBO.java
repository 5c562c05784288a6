/*
 * Describes another app to present: its title, logo, text, links, share text, an Android download
 * URL and a list of sized pictures. It has public fields only and does not implement Serializable.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class OtherAppBO {

	public String title;
	public String logo;
	public String content;
	public String link_url;
	public String img_url;
	public String share_title;
	public String shareText;
	public String android_download_url;
	
	/**
	 * Non-static inner class, so each picture keeps a reference to its enclosing OtherAppBO.
	 */
	public class OtherAppPicBO
	{
		public int pic_width; // 图片宽度
		public int pic_height; // 图片高度 
		public String pic_url; // 图片地址
		public String pic_desc; // 图片描述
	}
	
	public List<OtherAppPicBO> pic_list;
}
