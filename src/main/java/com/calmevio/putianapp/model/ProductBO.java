package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 商品
 */
public class ProductBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int productId;
	private String productName;
	private List<ImageBO> productImage;
	private float productPrice;
	private String productUnit;
	private String productDesc;
	private int productNum;

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public List<ImageBO> getProductImage() {
		return productImage;
	}

	public float getProductPrice() {
		return productPrice;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public int getProductNum() {
		return productNum;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}
}
