/*
 * A category with its name, a changeable isFlag value and its SubCategoryBO list; the name and the
 * list are read-only here.
 */
package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 分类（含下级分类）
 */
public class CategoryBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String categoryName;
	private int isFlag;
	private List<SubCategoryBO> subCategory;

	public String getCategoryName() {
		return categoryName;
	}

	public int getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(int isFlag) {
		this.isFlag = isFlag;
	}

	public List<SubCategoryBO> getSubCategory() {
		return subCategory;
	}
}
