/*
 * Holds one reply's text, author, time and floor as public fields; userLevel starts as an empty
 * list, not null, unless reassigned.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowReplyBO implements Serializable {

	private static final long serialVersionUID = 6117198973913087542L;
	
	public String content;
	public String userName;
	//用户id
	public int userId;
	public int threadId;
	public int postTime;
	public String userAvatar;
	public int floor;
	//等级
	public List<LevelNameBO> userLevel=new ArrayList<LevelNameBO>();
}
