/*
 * Combines one wheel configuration with a list of store wheels; the store list starts empty, while
 * wheel_config stays null until assigned.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 大转盘主页数据
 */
public class LotteryHomePageBO extends BaseBO{
    private static final long serialVersionUID = -1237866081152559995L;

    /**
     * 转盘配置列表
     */
    public LotterySettingInfoBO wheel_config;

    /**
     * 店主大转盘
     */
    public List<LotteryStoreBO> store_list = new ArrayList<LotteryStoreBO>();
}
