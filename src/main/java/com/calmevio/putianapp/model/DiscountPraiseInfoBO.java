/*
 * Combines fields for several kinds of entries, grouped by its section comments: promoted items,
 * information reports, articles, comments with store replies, and a store's details in the nut
 * mall. All list fields start empty. productList and commentList hold instances of this same
 * class, so entries can nest.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountPraiseInfoBO extends BaseBO {
	private static final long serialVersionUID = 7219185645677775800L;

	public int id;
	public String title;
	public String description;
	public String image;
	public int is_new;
	public int is_hot;
	public String market_price;
	public String shop_price;
	public int join_num;
	public int send_gold;
	
	public int is_fans;
	public String goodPoint;
	public String fans_pic;

	public int isZhanKai;


	public String shareText;
	public int isCollected;
	
	//信息报料
	public int comment_memberid;
	public int second_id;
	public int type_id; //1为信息上报
	public String comment_membername;
	public String opinion_back;
	
	
	
	
	//独塾
	public int  add_date;  //添加日期
	public String img_url;
	public String link_url;
	public String share_title;
	
	//四大有聊的新属性
	public int comment_id;
	
	public String comment_time;
	public String comment_content;
	public int comment_point;
	public int comment_reply_num;
	public int store_branch_number;
	public String store_reply;
	public String member_avatar;
	/**
	 * store_servicecredit is an int here, while ChartsStoreInfoBO keeps a field of the same name
	 * as a String.
	 */
	public int store_servicecredit;
	
	public boolean isLocalTime;
	
	public int totalComment;  //独塾评论的总数

	/***** 坚果商城 商铺详情 */
	public String storeIntro;
	public String storeAddr;
	public String storeTel;
	public int storeId;
	public String storeName;
	public String openTime;
	public String storelat;
	public String storelng;
	
	public List<ImageBO> storeImageList = new ArrayList<ImageBO>();//商铺图片

	public List<ImageBO> dynamic = new ArrayList<ImageBO>();// 网友动态(发表评论时候的图片)
	
	public List<DiscountPraiseInfoBO> productList = new ArrayList<DiscountPraiseInfoBO>();// 商品、活动图片
	public List<DiscountPraiseInfoBO> commentList = new ArrayList<DiscountPraiseInfoBO>();// 按热度排名的评论

	/**
	 * StoreCommentReplyList starts with a capital letter, unlike the other fields, so anything
	 * that looks it up by name must match that exact spelling.
	 */
	public List<DiscountPraiseStoreCommentReplyBO> StoreCommentReplyList = new ArrayList<DiscountPraiseStoreCommentReplyBO>();
	
	
	public List<LevelNameBO> userLevel = new ArrayList<LevelNameBO>();
	
	public List<String> imageList = new ArrayList<String>();

}
