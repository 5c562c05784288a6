package com.calmevio.putianapp.model;

/*
    转盘规则 LotteryRuleBO
    今日参与人数 LotteryMainZYZBO （复用）
 */
public class LotteryRuleBO extends BaseBO {

    /**
     * rule_info nests this same type.
     */
    private static final long serialVersionUID = 8136418853000569299L;

    /**
     *
     * 活动提示规则:  json 串
     */
    public String wheel_rule_text;

    /**
     * 活动规则:
     */
    public String wheel_rule_img;

    /**
     * 图片宽高:
     */
    public String wheel_rule_img_width;
    /**
     * The image sizes are strings and must be parsed before use.
     */
    public String wheel_rule_img_height;

    public LotteryRuleBO rule_info;
    public String title;


}
