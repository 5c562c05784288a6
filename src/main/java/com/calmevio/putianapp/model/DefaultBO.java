/*
 * One choice in a filter list, with id, name and isFlag behind getters and setters.
 */
package com.calmevio.putianapp.model;

/**
 * 筛选弹窗的一项（排序、区域、分类）
 */
public class DefaultBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int isFlag;
	/**
	 * The area and category fields are public and have no accessors, so callers read and write
	 * them directly.
	 */
	public int area_id;
	public String area_name;
	public int category_id;
	public String category_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(int isFlag) {
		this.isFlag = isFlag;
	}
}
