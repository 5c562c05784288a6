/*
 * Flat holder of one post row: ids, text, author, dates, tag, type and counts. Its public fields
 * are set and read directly, and it has no logic of its own.
 */
package com.calmevio.putianapp.model;

public class TieZiBO extends BaseBO{
	private static final long serialVersionUID = 1L;
	public int id;
	/**
	 * 0 加载更多  -   标识
	 */
	public int viewType;
	public int isSelect;
	public String thumbnailUrl;
	public String title;
	public String content;
	public String userName;
	public String userAvatar;
	public String postDate;
	public int cid;
	/**
	 * 点击量
	 */
	public int visitNum;
	public String postTag;
	public int replyCount;
	public String type;
	public int is_expired;
	public String replyDate;
	public int replyId;

}
