package com.calmevio.putianapp.model;

/**
 * 转盘（老板）
 */
public class LotteryMainZYZBO extends BaseBO {
    /**
     * This type nests itself through prize_info, so the server reply and this field share one
     * class.
     */
    private static final long serialVersionUID = -7682619693103070561L;

    /**
     * 中奖内容（翻牌后的内容）
     */
    public String pop_text;

    /**
     * 漫富id
     */
    public int prize_id;

    /**
     * 中产奖次数
     */
    public int prize_size;

    /**
     * 漫富名称
     *      1：10金币
           2：20金币
           3：50金币
           4：100金币
           5：200金币
           6:1个任务币
           7:2个任务币

     */
    public String prize_name;

    /**
     * 分享标题
     */
    public String shareTitle;

    /**
     * 分享连接
     */
    public String shareLink;

    /**
     * 分享金额
     */
    public String shareText;

    /**
     * 分享缩图标
     */
    public String shareImg;

    /**
     * 大转盘类型
     */
    public int wheel_code;

    /**
     * 用户参与大转盘的次数
     */
    public int wheel_num;

    /**
     * 漫富类型
           1:金币
          2:任务币
     */
    public int prize_type;

    /**
     * 坐转盘的信息
     */
    public LotteryMainZYZBO prize_info;


}
