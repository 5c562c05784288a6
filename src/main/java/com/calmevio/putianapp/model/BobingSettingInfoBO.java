/*
 * Bobing settings: a title plus five numbered extra titles, rule text and image, ad text and logo,
 * and background, bowl, banner and pop image URLs. The daily dice count arrives as a string.
 */
package com.calmevio.putianapp.model;

public class BobingSettingInfoBO extends BaseBO {

	private static final long serialVersionUID = -2083027961731123920L;
	public int code;
	public String title; //活动标题
	public String rule_text;//规则文字
	public String ad_text;//广告语
	public String roll_dice_num; // 每日摇骰次数
	public String rule_img_url;//规则图片
	public String ad_logo_url;// 广告logo
	public String background_url; // 背景图
	public String title1;
	public String title2;
	public String title3;
	public String title4;
	public String title5;
	
	public String bowl_img_url;//碗图片
	public String rule_banner_url;//规则banner图片
	public String pop_img_url;
}
