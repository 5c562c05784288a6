/*
 * Groups one store's sign-in offer with the store's basic info and ad entries. The offer covers
 * the gift, gold cost, rule text and picture, date range and storage. The class holds plain public
 * fields only.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class LotteryStoreSignBO implements Serializable
{	
	private static final long serialVersionUID = -8558782573988453528L;
	
	/**
	 * Non-static inner class, so every StoreSignInfo holds a reference to its enclosing
	 * LotteryStoreSignBO and is serialized together with it.
	 */
	public class StoreSignInfo implements Serializable
	{
		public int sign_id;
		public int sign_num;
		public int gold_cost;
		public int store_id;
		public String sign_gift_name;
		public String sign_rule;
		public String sign_rule_pic;
		public int start_date;
		public int end_date;
		public int storage;
	}
	
	/**
	 * A distinct type from LotteryStoreInfoBO.StoreInfo; it has no description fields and no
	 * is_sign.
	 */
	public class StoreInfo implements Serializable
	{
		public int store_id;
		public String store_name;
		public String store_logo;
		public int buy_gold_num;
		public int store_answer_num;
		public int store_share_num;
		public int store_sign_num;
	}
	
	public StoreSignInfo store_sign_info;
	public StoreInfo store_info;
	public List<AdBO> ad_info;

}
