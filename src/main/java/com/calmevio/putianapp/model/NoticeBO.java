/*
 * Holds one message id together with a count of unread messages.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class NoticeBO implements Serializable {

	public int id; //消息id
	
	/**
	 * 没看消息的数量
	 */
	public int newMessageNum;
	
	private static final long serialVersionUID = -885674352227462244L;

}
