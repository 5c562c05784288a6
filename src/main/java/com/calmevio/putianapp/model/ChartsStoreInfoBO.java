/*
 * Holds a store's details for a chart entry as public fields: delivery terms, location, counts,
 * contact data and a list of store images. It extends BaseBO and declares a serialVersionUID for
 * Java serialization.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class ChartsStoreInfoBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	public int is_delivery; // 是否配送,1:是,0:否;
	public String store_delivery_price;
	public String store_delivery_desc;
	public int store_goods_num;
	public int area_id;
	public int store_discounts_num;
	/**
	 * Coordinates are strings, so callers must parse them before any numeric use.
	 */
	public String store_longtude;
	public String store_latitude;
	public int store_merchant_id;
	public int member_id;

	public int isHadDiscount;
	public int isHadGood;

	public int store_comment_count;
	public String store_servicecredit;
	public String store_logo;
	public int store_id;
	public String store_name;
	public String store_description;
	public int store_collect;
	public int sc_id;
	public String store_tel;
	public String store_address;
	public int store_time;
	public String store_workingtime;
	public int store_sort;
	public int store_state;

	public String store_end_time;
	public String member_name;
	public String store_close_info;
	public List<ImageBO> storeImageList;

}
