package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Paged response for a vote. page is the current page and pages is the total page count.
 */
public class ShowPutianVoteInfoBO implements Serializable{

	private static final long serialVersionUID = 1797199179982697332L;
	
	
	//页码
	public int page;
	
	//总页数
	public int pages;
	
	//评选信息
	public VoteInfo vote_info;
	
	/**
	 * Non-static inner class that is Serializable, so the outer object can be serialized with a
	 * non-null vote_info.
	 */
	public class VoteInfo implements Serializable {

		//评选轮id
		public int round_id;
		
		//评选轮名
		public String round_name;
		
		//征集id
		public int vote_id;
		
		//征集名
		public String vote_name;
		
		//总票数
		public String vote_num;
		
		//轮数序号
		public int round_index;
		
		//本轮评选帖子id
		public int review_post_id;
		
		//本轮弹层数字
		public String pop_logo;
		
		//标题
		public String pop_subject;
		
		//活动介绍文案
		public String pop_text;
		
		//帖子类型
		public int post_type;
		
		//弹窗标题
		public String pop_title;
		
		//评选轮排序
		public int round_sort;
		
		//征集规则
		public String vote_rules;
		
	}
	
	//评选轮数组
	public List<VoteNoteList> vote_note_list;
	
	/**
	 * Also a serializable inner class, so a non-empty vote_note_list does not block serialization of
	 * the outer object.
	 */
	public class VoteNoteList implements Serializable {
		
		// 投票id
		public int  note_id;
		
		//作品id
		public int post_id;
				
		//作品图片地址
		public String thumbnailUrl;
				
		//作者头像
		public String member_avatar;
		
		//作者名字
		public String member_name;
				
		//作品名称
		public String post_subject;
				
		//作者编号
		public int member_id;
				
		//是否过审    0不通过   1通过
		public int	note_status;
						
		//评选内容编号id
		public int vote_id;		
						
		//轮数序号
		public int note_index;		
					
		//本轮票数
		public int vote_num;		
						
		//预投票数id
		public int vote_pre_num;	
		
		//是否是报名贴子   0：非  1：是
		public int is_review_post;
		
		//是否在投票中
		public int is_vote;
		
	}
}
