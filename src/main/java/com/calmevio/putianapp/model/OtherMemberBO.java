/*
 * Profile of another member: id, avatar, name, level names, post and adoption counts, subscription
 * counts and state, view count, medal image and experience data. Several fields start at
 * non-default values so that a fresh object is never fully empty.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtherMemberBO implements Serializable {

	private static final long serialVersionUID = 8440163182330423738L;
	
	public class LevelName implements Serializable {
		
		public String level;
	}

	
	/**
	 * Starts at -1 instead of 0, as post_num and view_num do, while the other counters start at 0.
	 */
	public int member_id = -1;
	
	/**
	 * 头像地址  源文件
	 */
	public String member_avatar = "";
	
	/**
	 * 会员名称
	 */
	public String member_name = "";
	
	/**
	 * Starts as an empty list, and avatar and name start as empty strings, so none of these is
	 * null on a fresh instance.
	 */
	public List<LevelName> userLevel = new ArrayList<LevelName>();
	
	/**
	 * 帖子的数量
	 */
	public int post_num = -1; //设置初始值
	
	public int be_adopt_num;
	
	/**
	 * 被订阅的次数
	 */
	public int subscribe_num;
	
	/**
	 * 订阅对方的次数
	 */
	public int my_subscribe_num;
	
	/**
	 * 是否订阅
	 */
	public int has_subscribe;
	
	/**
	 * 查看的数量
	 */
	public int view_num = -1; //设置初始值

	/**
	 * 勋章图标
	 */
	public String medal_img_url;
	
	public int member_rank; //会员等级
	public int member_experience; //经验值
	/**
	 * A float, while every other counter here is an int; the code here does not fix its scale.
	 */
	public float experience_percent; //经验百分比
}
