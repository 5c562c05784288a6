package com.calmevio.putianapp.model;

/**
 * 商家分类
 */
public class StoreCategoreBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int storeCategoryId;
	private String storeCategoryName;

	public int getStoreCategoryId() {
		return storeCategoryId;
	}

	public String getStoreCategoryName() {
		return storeCategoryName;
	}
}
