/*
 * Public-field list entry for one activity: title, image, description, three double prices, join
 * and stock counts, start and current time, bonus nuts, flags and an id.
 */
package com.calmevio.putianapp.model;

public class DiscountPraiseExerciseBO extends BaseBO {
	private static final long serialVersionUID = 8720528542636345367L;

	public String title; // 标题
	public String image; // 图片
	public String activity_process; // 活动描述
	public double shop_price; // 商品价格
	public double market_price;// 原价
	public double activity_amount_cost;// 等价现金
	public int activity_join; // 参加次数
	public int activity_storage; // 库存
	public int start_time;
	public int current_time;
	public int send_gold; // 赠送坚果
	public int is_new;
	public int is_hot;
	public int is_remind; // 是否预约
	public int id;
}
