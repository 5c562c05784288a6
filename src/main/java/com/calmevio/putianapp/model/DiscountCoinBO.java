/*
 * Carries coin-related data: a gold amount and count as strings, a product id, a message, a prize
 * name, reminder text and check-in bonus fields. It also holds two lists of this same type, one
 * for discount coins and one for exchange items. Most values are private with getters and setters;
 * desc, the check-in fields, module and method are public.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountCoinBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	private String gold_num;
	private int productId;
	private String num;
	private String message;
	/**
	 * Both lists start empty rather than null. The setters replace the list object itself, so
	 * passing null makes the matching getter return null.
	 */
	private List<DiscountCoinBO> discountCoinList = new ArrayList<DiscountCoinBO>();
	private List<DiscountCoinBO> exchangeList = new ArrayList<DiscountCoinBO>();

	private String prizename;

	/**
	 * This is a boxed Boolean initialised to false. setIsChecked(null) is accepted, and the getter
	 * then returns null, which throws a NullPointerException if unboxed to boolean.
	 */
	private Boolean isChecked = false;
	private String remind_text;

	public String desc; // 坚果说说
	public int gold_give_num; // 签到赠送的坚果数
	public String gold_give_desc; // 签到成功提示语

	public int module;
	public String method;

	public String getGold_num() {
		return gold_num;
	}

	public void setGold_num(String gold_num) {
		this.gold_num = gold_num;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public List<DiscountCoinBO> getDiscountCoinList() {
		return discountCoinList;
	}

	public void setDiscountCoinList(List<DiscountCoinBO> discountCoinList) {
		this.discountCoinList = discountCoinList;
	}

	public List<DiscountCoinBO> getExchangeList() {
		return exchangeList;
	}

	public void setExchangeList(List<DiscountCoinBO> exchangeList) {
		this.exchangeList = exchangeList;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getPrizename() {
		return prizename;
	}

	public void setPrizename(String prizename) {
		this.prizename = prizename;
	}

	public String getRemind_text() {
		return remind_text;
	}

	public void setRemind_text(String remind_text) {
		this.remind_text = remind_text;
	}

}
