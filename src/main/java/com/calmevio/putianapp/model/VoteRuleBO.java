/*
 * Names a vote and lists its pictures with size and description. The inner PicMsgBO is non-static,
 * so serializing one also writes its VoteRuleBO.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteRuleBO implements Serializable{
	public String vote_name;
	public List<PicMsgBO> pic_list =new ArrayList<PicMsgBO>();
	
	public class PicMsgBO implements Serializable {
		public String pic_url;
		public int pic_width;
		public int pic_height;
		public String pic_desc;
		
	}
}
