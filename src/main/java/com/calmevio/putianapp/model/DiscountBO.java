/*
 * A list item with ids, text, an image string, counts and flags; every field is read-only here,
 * with getters and no setters.
 */
package com.calmevio.putianapp.model;

/**
 * 优惠/团购/活动列表的一项
 */
public class DiscountBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int id;
	private int categoryId;
	private String title;
	private String desc;
	private String image;
	/**
	 * ratingBar is kept as a string, not a number.
	 */
	private String ratingBar;
	private int personNum;
	private int countDown;
	private int balance;
	/**
	 * isHadDiscount, hot and news are plain ints, returned as stored.
	 */
	private int isHadDiscount;
	private int hot;
	private int news;

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImage() {
		return image;
	}

	public String getRatingBar() {
		return ratingBar;
	}

	public int getPersonNum() {
		return personNum;
	}

	public int getCountDown() {
		return countDown;
	}

	public int getBalance() {
		return balance;
	}

	public int getIsHadDiscount() {
		return isHadDiscount;
	}

	public int getHot() {
		return hot;
	}

	public int getNews() {
		return news;
	}
}
