/*
 * One comment on an online store: the commenter, text, time, floor, a reply count, the list of
 * replies and the commenter's level names. The nested OnlineStoreReply and OnlineStoreLevel types
 * hold the list items.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class OnlineStoreReplyBO extends BaseBO {

	private static final long serialVersionUID = 3860656402485664860L;
	/**
	 * Non-static inner class, so each level object holds a reference to its enclosing
	 * OnlineStoreReplyBO; OnlineStoreReply does the same.
	 */
	public class OnlineStoreLevel implements Serializable
	{
		private static final long serialVersionUID = 3860616402485664860L;
		
		public String level;
	}
	public class OnlineStoreReply implements Serializable
	{
		private static final long serialVersionUID = 3860616409882664860L;
		
		public int reply_id;
		public int reply_member_id;
		
		public String reply_message;
		public String reply_time;
		public String member_name;
	}
	
	public int comment_id;
	public int member_id;
	/**
	 * Stored separately from reply_list, and nothing here keeps it equal to the list's size.
	 */
	public int comment_reply_num;// 点评人回复的总数
	public String content;
	public String comment_time;//点评时间
	public String member_name;
	public String member_avatar;
	public int floor;//楼层
	public int isZhanKai;
	public List<OnlineStoreReply> reply_list;
	public List<OnlineStoreLevel> userLevel;
}
