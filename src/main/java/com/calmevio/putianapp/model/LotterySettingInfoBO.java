/*
 * Holds the display and link settings of one prize wheel as public fields: image, titles, button
 * text, rules, time window, link target, module and background images.
 */
package com.calmevio.putianapp.model;

/**
 * Every field is public and mutable with no accessors, so any holder can change a shared
 * configuration; the three time fields are strings, so ordering or comparing them needs parsing
 * first.
 */
public class LotterySettingInfoBO extends BaseBO {

    private static final long serialVersionUID = 1933186644482739836L;

    /**
     * 转盘样式
     */
    public String wheel_img;
    /**
     * 转盘标题
     */
    public String title;
    /**
     * 副标题
     */
    public String title1;

    /**
     * Further title fields with no comment of their own, null until filled.
     */
    public String title2;
    public String title3;

    /**
     * 参与按钮名称
     */
    public String button_text;

    /**
     * 提示信息
     */
    public String wheel_rule_text;

    /**
     * 活动规则
     */
    public String wheel_rule_img;

    /**
     * 开始时间
     */
    public String start_time;

    /**
     * 结束时间
     */
    public String end_time;

    /**
     * 领取时间
     */
    public String prize_time;

    /**
     * 1-认证 2-粉丝等级 3-自定义
     */
    public int relation_id;

    /**
     * 自定义链接地址
     */
    public String link_url;

    /**
     * 自定义链接标题
     */
    public String link_title;

    /**
     * 团购:2, 优惠券:3, 谁抢了:4, 优惠买单:5,
     */
    public int module;

    /**
     * 我的奖品标题
     */
    public String wheel_logo;

    /**
     * 大转盘编号
     */
    public int wheel_id;

    /**
     * 参与人数
     */
    public int wheel_num;

    /**
     * 弹出标题
     */
    public String wheel_pop_logo;

    /**
     * 大转盘类型
     */
    public int prize_type;

    /**
     * 参与活动标题
     */
    public String wheel_bg_img1;
    /**
     * 兑换标题
     */
    public String wheel_bg_img2;
    /**
     * 我的领取标题
     */
    public String wheel_bg_img3;
    /**
     * 活动规则标题
     */
    public String wheel_bg_img4;

    /**
     * 店铺转盘标题
     */
    public String store_hall_title;

}
