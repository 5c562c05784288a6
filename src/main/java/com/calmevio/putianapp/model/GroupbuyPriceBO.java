package com.calmevio.putianapp.model;

/**
 * 团购阶梯价
 */
public class GroupbuyPriceBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int lowerNum;
	private int upperNum;
	private float price;

	public int getLowerNum() {
		return lowerNum;
	}

	public int getUpperNum() {
		return upperNum;
	}

	public float getPrice() {
		return price;
	}
}
