package com.calmevio.putianapp.model;

/**
 * 订单里的一件商品
 */
public class OrderDetailBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String name;
	private String image;
	private String desc;
	private String standard;
	private int buyCount;
	private float price;
	private long endDate;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDesc() {
		return desc;
	}

	public String getStandard() {
		return standard;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public float getPrice() {
		return price;
	}

	public long getEndDate() {
		return endDate;
	}
}
