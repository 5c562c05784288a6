/*
 * Serializable record of one subscription entry, held in public fields that callers read and write
 * directly. user_level starts as an empty list, so it is never null unless a caller assigns null
 * to it.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscribeBO implements Serializable {
	private static final long serialVersionUID = 2179989854567256839L;

	public int 	relation_id;		//主题的uid
	
	public int	relation_type;		//关注编号'1'话题 '2'用户 '3'专辑 '5'优惠信息
	
	public String member_avatar;	
	
	public int 	subscribe_id;		//关注的入库编号
	
	public String title;			//关注的标题
	
	public int be_member_id;		//被关注者的会员编号 
	
	public String member_name;		//关注者名字
	
	public int member_id;			//人关注人的编号
	
	public int	message_num;		//关注推荐消息的数量 
	
	public int receive_message;		//是否接受推送 0不推送，1推送
	
	public List<UserLevel> user_level=new ArrayList<UserLevel>();
	
	
	/**
	 * UserLevel is a non-static inner class, so each instance holds its enclosing SubscribeBO.
	 * Serializing a UserLevel therefore also writes that outer object.
	 */
	public class UserLevel implements Serializable{
		public String level;//用户等级
		
	}
	
}
