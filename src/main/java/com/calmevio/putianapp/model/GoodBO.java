/*
 * Records one like on a feed post: its own id, the id of the liked post, the member who gave the
 * like and when. DynamicBO keeps these objects in its goodList.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class GoodBO implements Serializable{
	private static final long serialVersionUID = 4047245872951032832L;
	/**
	 * 动态的数据id
	 */
	private int id;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 赞动态数据Idground_Id
	 */
	private int goodOnId;
	private UserBO goodByWho;
	private long giveGoodTime;
	/**
	 * Static and non-final, so any code can reassign it for all instances; as a static field it is
	 * not written when the object is serialized.
	 */
	public static String TAG = GoodBO.class.getName();
	
	public int getGoodOnId() {
		return goodOnId;
	}

	public void setGoodOnId(int goodOnId) {
		this.goodOnId = goodOnId;
	}

	public UserBO getGoodByWho() {
		return goodByWho;
	}

	public void setGoodByWho(UserBO goodByWho) {
		this.goodByWho = goodByWho;
	}

	public long getGiveGoodTime() {
		return giveGoodTime;
	}

	public void setGiveGoodTime(long giveGoodTime) {
		this.giveGoodTime = giveGoodTime;
	}
	
}
