/*
 * Pairs an order state with its tracking entries. The list starts empty, so getTrackOrderList
 * returns null only after a caller passes null to setTrackOrderList.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class TrackOrderBO extends BaseBO{
	private static final long serialVersionUID = 1L;
	private int orderState;
	private List<TrackBO> trackOrderList = new ArrayList<TrackBO>();
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public List<TrackBO> getTrackOrderList() {
		// Returns the live list, not a copy, so changes made through it change this object.
		return trackOrderList;
	}
	public void setTrackOrderList(List<TrackBO> trackOrderList) {
		this.trackOrderList = trackOrderList;
	}
}
