/*
 * Holds one store's detail for the lottery wheel feature as a plain serializable tree. It contains
 * a wheel configuration and store descriptions, each with its own pictures. It also carries the
 * store's info and counters, ad entries, share text, and a list of questions whose options carry a
 * selection value. Nothing here computes anything: every member is a public field that callers
 * read or fill directly.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class LotteryStoreInfoBO implements Serializable 
{
	private static final long serialVersionUID = -8694196022565358543L;
	
	/**
	 * Static nested, so a WheelConfig can be created and serialized without any enclosing
	 * LotteryStoreInfoBO instance.
	 */
	public static class WheelConfig implements Serializable
	{
		public int wheel_id;
		public String wheel_num;
		public String title;
		public int start_time;
		public int end_time;
		public String wheel_img;
		public String wheel_bg_img1;
		public String wheel_bg_img2;
		public String wheel_bg_img3;
		public String wheel_bg_img4;
		public String wheel_logo;
		public String wheel_pop_logo;
		public String wheel_rule_text;
		public String wheel_rule_img;
		public String store_hall_title;
	}
	
	public WheelConfig wheel_config;
	public List<StoreDesc> store_desc;

	/**
	 * Non-static inner class, so each StoreDesc keeps a hidden reference to an enclosing
	 * LotteryStoreInfoBO, and Java serialization of a StoreDesc also writes that outer object.
	 * StorePicList and StoreInfo below behave the same way.
	 */
	public class StoreDesc implements Serializable
	{
		public int desc_id;
		public int store_id;
		public String title;
		public int pic_num;
		public String pic_url;
		public int status;
		public List<StorePicList> store_pic_list;
	}
	
	public class StorePicList implements Serializable
	{
		public int pic_id;
		public int store_desc_id;
		public String img_url;
		public String img_text;
	}
	
	public static class Option implements Serializable
	{
		public int option_id;
		public String content;
		public int selected;
		public int question_id;
	}
	
	public static class StoreQuestionList implements Serializable
	{
		public int question_id;
		public String title;
		public int store_id;
		
		public List<Option> options;
	}
	
	/**
	 * A different type from LotteryStoreSignBO.StoreInfo even though several fields match; this
	 * one also has description fields and is_sign.
	 */
	public class StoreInfo implements Serializable
	{
		public int store_id;
		public String store_name;
		public String store_logo;
		public String desc;
		public String desc_img;
		
		public int buy_gold_num;
		public int store_answer_num;
		public int store_share_num;
		public int store_sign_num;
		public int is_sign;

    }
	
	public StoreInfo store_info;
	public List<AdBO> ad_info;
	public int had_sign;
	public int had_answer;
	public int had_buy;
	public int had_share;
	public String shareLink;
	public String shareTitle;
	public String shareText;
	public String shareImg;

	public List<StoreQuestionList> store_question_list;
}
