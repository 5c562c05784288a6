/*
 * Holds ads, a wheel configuration, a use count and a prize log; the ad list starts empty, while
 * wheel_config and the String prize_log_list start null.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 转盘主页
 */
public class LotteryMainBO extends BaseBO{

    private static final long serialVersionUID = 378325217437417957L;

    /**
     * 广告列表
     */
    public List<AdBO> ad_info = new ArrayList<AdBO>();

    /**
     * 转盘信息
     */
    public LotterySettingInfoBO wheel_config;

    /**
     * 转盘可用次数,大于0 可参与游戏
     */
    public int wheel_num;

    /**
     * 的奖列表
     */
    public String prize_log_list;
}
