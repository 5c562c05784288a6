/*
 * Describes a user's level progress: the next level, an experience rule text, the current
 * experience, and a list of UserBO entries for the levels.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class UserLevelBO extends BaseBO{
	private static final long serialVersionUID = 1L;
	private int nextLevel;
	private String expRule;
	/**
	 * Held as a String here, while UserBO keeps its own userExp as an int.
	 */
	private String userExp;
	/**
	 * Starts empty, and the getter returns this same list rather than a copy.
	 */
	private List<UserBO> levelList = new ArrayList<UserBO>();
	public int getNextLevel() {
		return nextLevel;
	}
	public void setNextLevel(int nextLevel) {
		this.nextLevel = nextLevel;
	}
	public String getExpRule() {
		return expRule;
	}
	public void setExpRule(String expRule) {
		this.expRule = expRule;
	}
	public String getUserExp() {
		return userExp;
	}
	public void setUserExp(String userExp) {
		this.userExp = userExp;
	}
	public List<UserBO> getLevelList() {
		return levelList;
	}
	public void setLevelList(List<UserBO> levelList) {
		this.levelList = levelList;
	}

}
