package com.calmevio.putianapp.model;

/**
 * 商品分类
 */
public class ProductCategoryBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int typeId;
	private String typeName;
	private int productCount;
	private int clickFlag;

	public int getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getProductCount() {
		return productCount;
	}

	public int getClickFlag() {
		return clickFlag;
	}

	public void setClickFlag(int clickFlag) {
		this.clickFlag = clickFlag;
	}
}
