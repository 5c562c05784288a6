/*
 * Carries the lottery store hall listing: a wheel configuration, a hall title, ad entries and a
 * list of stores with their counters. It has only public fields and no behaviour.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class LotteryStoreListBO implements Serializable {

	private static final long serialVersionUID = 5871081104869393139L;
	
	/**
	 * Its own WheelConfig type, unrelated to LotteryStoreInfoBO.WheelConfig, with title1 to title3
	 * beside title, so values move between the two only field by field.
	 */
	public static class WheelConfig implements Serializable
	{
		public int wheel_id;
		public String wheel_num;
		public String title1;
		public String title2;
		public String title3;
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
		public String title;
	}
	public class StoreList implements Serializable
	{
		public int store_id;
		public String store_name;
		public String store_logo;
		public int store_sign_num;
		public int buy_gold_num;
		public int store_answer_num;
		/**
		 * A String here, while every other counter in this class is an int.
		 */
		public String store_share_num;
		public int visit_num;
		public int is_sign;
	}
	
	public WheelConfig wheel_config;
	/**
	 * store_hall_title also exists inside WheelConfig; nothing here keeps the two fields in step.
	 */
	public String store_hall_title;
	public List<AdBO> ad_info;
	public List<StoreList> store_list;

}
