/*
 * Public-field summary of a store's promoted goods: name, prices as strings, join and visit
 * counts, bonus nuts, and new, hot and prize-activity flags.
 */
package com.calmevio.putianapp.model;

public class DiscountPraiseBO extends BaseBO {
	private static final long serialVersionUID = -2609695099540250585L;

	public int store_id;
	public String goods_name;
	public String store_description;
	public String market_price;
	public String shop_price;
	public int join_number;
	public int send_gold; // 赠送坚果
	public int visit_count;
	public String store_name;
	public String store_image;
	public int is_new;
	public int is_hot;
	public int is_union; // 活动是否为有奖活动 1是 0 不是
}
