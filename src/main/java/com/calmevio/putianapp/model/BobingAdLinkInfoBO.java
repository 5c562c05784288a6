/*
 * Store and signup details for a Bobing ad link. Counts, dates and storage arrive as strings, so
 * callers parse them before arithmetic; is_sign and store_id are ints.
 */
package com.calmevio.putianapp.model;

public class BobingAdLinkInfoBO extends BaseBO {
	private static final long serialVersionUID = -1736282012826973301L;
	public String desc;//店铺介绍
	public String join_num;//参与人数
	public String start_date; //活动开始
	public String end_date; //活动结束
	public String storage; //活动份数
	public String telephone; //联系电话
	public String name; //店铺名称
	public int is_sign;// 是否已报名
	public String logo_url;
	public String shareText;
	public int desc_width;
	public int desc_height;
	public int store_id;
	
}
