/*
 * Holds one sub-area entry as plain fields: its id, its name and a click flag. Each field has a
 * getter and setter that store values exactly as given, with no checks.
 */
package com.calmevio.putianapp.model;

public class SubAreaBO extends BaseBO{
	private static final long serialVersionUID = 1L;
	private int clickFlag;
	/**
	 * 板块id
	 */
	private int subAreaId;
	/**
	 * 板块名字
	 */
	private String subAreaName;

	public int getClickFlag() {
		return clickFlag;
	}
	public void setClickFlag(int clickFlag) {
		this.clickFlag = clickFlag;
	}
	public int getSubAreaId() {
		return subAreaId;
	}
	public void setSubAreaId(int subAreaId) {
		this.subAreaId = subAreaId;
	}
	public String getSubAreaName() {
		return subAreaName;
	}
	public void setSubAreaName(String subAreaName) {
		this.subAreaName = subAreaName;
	}
}
