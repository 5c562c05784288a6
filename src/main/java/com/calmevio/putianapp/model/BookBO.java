/*
 * Book record of string fields plus an author list that stays null until set; it neither extends
 * BaseBO nor implements Serializable.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class BookBO {

	public String id;
	public String title;
	public String url; //书籍链接
	public String image;  //书籍图片url
	public String price; //书籍价格
	public String publisher ; //书籍出版商
	/**
	 * 书籍作者
	 */
	public List<String> author;
	public String summary;
	public String author_intro; //书籍作者简介
	
}
