/*
 * Has the same field names as DiscountPraiseBO, except that market_price and shop_price are
 * doubles rather than strings.
 */
package com.calmevio.putianapp.model;

public class DiscountPraiseCoinBO extends BaseBO {
	private static final long serialVersionUID = 8720528542636345367L;

	public int store_id;
	public String goods_name;
	public String store_description;
	public double market_price;
	public double shop_price;
	public int join_number;
	public int send_gold; // 赠送坚果
	public int visit_count;
	public String store_name;
	public String store_image;
	public int is_new;
	public int is_hot;
	public int is_union; // 活动是否为有奖活动 1是 0 不是
}
