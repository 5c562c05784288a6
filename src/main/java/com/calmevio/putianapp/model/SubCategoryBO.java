package com.calmevio.putianapp.model;

/**
 * 下级分类
 */
public class SubCategoryBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int clickFlag;
	private int subCategoryId;
	private String subCategoryName;

	public int getClickFlag() {
		return clickFlag;
	}

	public void setClickFlag(int clickFlag) {
		this.clickFlag = clickFlag;
	}

	public int getSubCategoryId() {
		return subCategoryId;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}
}
