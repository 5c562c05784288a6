package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as a group header (group_name and group_cid) and as an item inside activity_list.
 */
public class DiscountPraiseThemeBO extends BaseBO {
	private static final long serialVersionUID = 1615504890910331776L;

	public String group_name; // 赋分类型名称
	public int group_cid; // 赋分类型ID

	public int activity_id; // 活动ID,
	public String activity_title; // 活动标题,
	public String activity_image; // 活动图片,
	public int activity_new; // 是否新上，1为新上，0不是
	public int activity_hot; // 是否新起，1为新起，0不是
	public double activity_shop_price; // 活动价格,
	public double activity_market_price; // 活动原价,
	public String activity_point; // 活动优惠,
	public int current_time; // 当前时间
	public int start_time; // 活动开始时间,
	public int activity_join; // ‘活动已参与人数
	public int activity_storage; // ‘活动库存
	public String store_description; // 店面描述
	public int visit_count; // 到店认证
	public int activity_send_gold; // 赠送坚果
	public int store_id; // 店面ID
	public String store_image;// 店面图片
	public String store_name; // 店面名称
	public String activity_desc;
	public int goods_id; // 商品ID
	public String goods_name; // 商品名称
	public double shop_price; // 商品现价
	public double market_price; // 商品原价
	public int is_new; // 是否新上，1为新上，0不是
	public int is_hot; // 是否新起，1为新起，0不是
	public int join_number;
	public int send_gold; // 赠送坚果
	public int is_remind; // 提醒状态，0为未提醒，1为已提醒
	public int is_union; // 活动是否为有奖活动 1是 0 不是

	/**
	 * Nested entries are of the same type. The list starts empty, so a header with no items can
	 * still be iterated.
	 */
	public List<DiscountPraiseThemeBO> activity_list = new ArrayList<DiscountPraiseThemeBO>();

}
