/*
 * Holds one user's profile and activity data: identity, contact and display fields, level and
 * experience figures, subscription and message counts, and lists of level names, images and
 * dynamics. Most private fields have a plain getter and setter with no checks, so values are
 * stored exactly as given. userLevel starts as an empty list, while userImgList and dynamicList
 * start null. TAG is static and mutable, so all instances share it.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class UserBO extends BaseBO {
	private static final long serialVersionUID = 4760446129247862615L;
	/**
	 * Static and non-final, so setTAG changes the value seen by every caller, not just one object.
	 */
	public static String TAG = UserBO.class.getName();
	private int userId;
	private String userName;
	private boolean isRemember;
	private String userLevelName;
	private String userTel;
	private String userCode;
	private String userAvatar;
	private String backImageUrl;/**背景*/
	private String userSign;
	private String sortKey;
	/**
	 * Kept as a String rather than a number, so any arithmetic on it needs parsing first.
	 */
	private String discountCoin;
	private int userRanking, userExp;
	private int member_rank,have_new_message,subscribe_num,my_subscribe_num,be_adopt_num;
	
	
	/**
	 * These accessors read fields that are declared further down. Java allows this because the
	 * methods only run after the object is fully initialized.
	 */
	public int getGold_message_num() {
		return gold_message_num;
	}

	public void setGold_message_num(int gold_message_num) {
		this.gold_message_num = gold_message_num;
	}

	public int getInteract_num() {
		return interact_num;
	}

	public void setInteract_num(int interact_num) {
		this.interact_num = interact_num;
	}

	public int getView_num() {
		return view_num;
	}

	public void setView_num(int view_num) {
		this.view_num = view_num;
	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

	public int getMember_experience() {
		return member_experience;
	}

	public void setMember_experience(int member_experience) {
		this.member_experience = member_experience;
	}

	public float getExperience_percent() {
		return experience_percent;
	}

	public void setExperience_percent(float experience_percent) {
		this.experience_percent = experience_percent;
	}
	private int gold_message_num;
	private int interact_num;
	private int view_num;
	private int post_num;
	private int member_experience;//经验值
	/**
	 * Nothing here limits the range. A value given as 0.5 or as 50 is stored unchanged.
	 */
	private float experience_percent;//经验百分比
	
	private String medal_img_url;//勋章地址
	private String sessionKey;
	
	private int receiveCoin;
	
	private String fans_pic;//粉丝照片
	private int is_fans;
	/**
	 * Starts empty rather than null. getUserLevel returns this same list, so adding to the result
	 * changes the user.
	 */
	private List<LevelNameBO> userLevel=new ArrayList<LevelNameBO>();
  
	/**
	 * 图 片路径
	 */
	private List<ImageBO> userImgList;
	/** 好友圈、好友主页的一页动态 */
	private List<DynamicBO> dynamicList;

	/**
	 * Leaves numeric fields at 0, the boolean false, strings and the image and dynamic lists null,
	 * and userLevel as an empty list.
	 */
	public UserBO() {}

	/**
	 * Sets only the id, name and level name. Every other field keeps the defaults of the
	 * no-argument constructor.
	 */
	public UserBO(int userId, String userName, String userLevelName) {
		this.userId = userId;
		this.userName = userName;
		this.userLevelName = userLevelName;
	}

	
	
	
	public int getBe_adopt_num() {
		return be_adopt_num;
	}

	public void setBe_adopt_num(int be_adopt_num) {
		this.be_adopt_num = be_adopt_num;
	}

	public int getSubscribe_num() {
		return subscribe_num;
	}

	public void setSubscribe_num(int subscribe_num) {
		this.subscribe_num = subscribe_num;
	}

	public int getMy_subscribe_num() {
		return my_subscribe_num;
	}

	public void setMy_subscribe_num(int my_subscribe_num) {
		this.my_subscribe_num = my_subscribe_num;
	}

	public String getMedal_img_url() {
		return medal_img_url;
	}

	public void setMedal_img_url(String medal_img_url) {
		this.medal_img_url = medal_img_url;
	}

	public int getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(int member_rank) {
		this.member_rank = member_rank;
	}

	public int getHave_new_message() {
		return have_new_message;
	}

	public void setHave_new_message(int have_new_message) {
		this.have_new_message = have_new_message;
	}

	public int getReceiveCoin() {
		return receiveCoin;
	}

	public void setReceiveCoin(int receiveCoin) {
		this.receiveCoin = receiveCoin;
	}

	public List<LevelNameBO> getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(List<LevelNameBO> userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * By bean naming, this pair exposes a property called remember, not isRemember.
	 */
	public boolean isRemember() {
		return isRemember;
	}

	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTel() {
		return this.userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getBackImageUrl() {
		return this.backImageUrl;
	}

	/**
	 * Stores the given string as the background image URL without any checks.
	 */
	public void setBackImageUrl(String bitmapUrl) {
		this.backImageUrl = bitmapUrl;
	}


	public String getUserSign() {
		return this.userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getSortKey() {
		return this.sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSessionKey() {
		return this.sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * Static, so it returns the class-wide constant whichever instance it is called through.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserLevelName() {
		return this.userLevelName;
	}

	public void setUserLevelName(String userLevelName) {
		this.userLevelName = userLevelName;
	}

	public String getDiscountCoin() {
		return discountCoin;
	}

	public void setDiscountCoin(String discountCoin) {
		this.discountCoin = discountCoin;
	}

	public int getUserRanking() {
		return userRanking;
	}

	public void setUserRanking(int userRanking) {
		this.userRanking = userRanking;
	}

	public int getUserExp() {
		return userExp;
	}

	public void setUserExp(int userExp) {
		this.userExp = userExp;
	}

	public List<ImageBO> getUserImgList() {
		return userImgList;
	}

	public void setUserImgList(List<ImageBO> userImgList) {
		this.userImgList = userImgList;
	}

	/**
	 * This class has no setter for dynamicList. Within this class it stays null unless assigned
	 * some other way.
	 */
	public List<DynamicBO> getDynamicList() {
		return dynamicList;
	}

	public static String getTAG() {
		return TAG;
	}

	/**
	 * Replaces the shared static TAG for all instances.
	 */
	public static void setTAG(String tAG) {
		TAG = tAG;
	}

	public int getIs_fans() {
		return is_fans;
	}

	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}

	public String getFans_pic() {
		return fans_pic;
	}

	public void setFans_pic(String fans_pic) {
		this.fans_pic = fans_pic;
	}

}
