/*
 * Public-field detail of one activity and its store. It has the same activity, share,
 * purchase-limit and store fields as DiscountPraiseDiscountInfoBO, but no buyNum or isHshMember.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountPraiseExerciseInfoBO extends BaseBO {
	private static final long serialVersionUID = -7305530831508787716L;

	public String title;
	/**
	 * imageList and storeImageList start as empty lists, so a new instance can be iterated without
	 * a null check.
	 */
	public List<ImageBO> imageList = new ArrayList<ImageBO>();
	public String activity_remark;
	public int activity_join;
	public int activity_storage;
	/**
	 * Prices are strings here, while activity_amount_cost is a double.
	 */
	public String shop_price;
	public String market_price;
	public String activity_desc;
	public int buy_style; // 购买模式目前为1代表坚果支付
	public int gold_cost;
	public double activity_amount_cost;
	public int activity_visit;
	public int current_time;
	public int start_time;
	public int end_time;
	public int is_remind;
	public int activity_id;
	public String activity_image;
	public int send_gold;
	public String img_url;
	public String link_url;
	public String share_title;
	public String shareText;
	public int activity_buy_limit; //购买份数限制
	public int had_buy_num; //已经购买份数(不包括已经核销的)

	public String storeIntro;
	public String storeTel;
	public String storeAddr;
	public String storeName;
	public String openTime;
	public int isCollected;
	public int store_id;

	public String storelat;
	public String storelng;

	public List<ImageBO> storeImageList = new ArrayList<ImageBO>();// 门店图片列表

}
