/*
 * An area with its name, a changeable isFlag value and its list of SubAreaBO entries; only isFlag
 * has a setter.
 */
package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 区域（含下级板块）
 */
public class AreaBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String areaName;
	private int isFlag;
	private List<SubAreaBO> subArea;

	public String getAreaName() {
		return areaName;
	}

	public int getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(int isFlag) {
		this.isFlag = isFlag;
	}

	public List<SubAreaBO> getSubArea() {
		return subArea;
	}
}
