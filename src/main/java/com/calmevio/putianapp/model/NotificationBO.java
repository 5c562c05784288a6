/*
 * Keeps four private int counters (answer, operate, activity, notification) behind plain getters
 * and setters, on top of whatever BaseBO supplies. All four start at 0 until a setter is called.
 */
package com.calmevio.putianapp.model;

public class NotificationBO extends BaseBO{

	private static final long serialVersionUID = 1L;
	
	private int answer;
	private int operate;
	private int activity;
	private int notification;
	
	public int getAnswer() {
		return answer;
	}
	public void setAnswer(int answer) {
		this.answer = answer;
	}
	public int getOperate() {
		return operate;
	}
	public void setOperate(int operate) {
		this.operate = operate;
	}
	public int getActivity() {
		return activity;
	}
	public void setActivity(int activity) {
		this.activity = activity;
	}
	public int getNotification() {
		return notification;
	}
	public void setNotification(int notification) {
		this.notification = notification;
	}

	
	
}
