/*
 * One class serves both as a prize record and as a container of such records: prize_log_list holds
 * more LotteryMyAwardBO objects, each with its own initially empty list. prize_time is held as
 * text, not as a number.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的奖品
 */
public class LotteryMyAwardBO extends BaseBO{

    private static final long serialVersionUID = 8919533604744136797L;

    /**
     * 会员ID
     */
    public int member_id;

    /**
     * 奖品ID
     */
    public int prize_id;

    /**
     * 奖品名称
     */
    public String prize_name;

    /**
     * 奖品类型：1金币 2任务币
     */
    public int prize_type;

    /**
     * 转盘奖品列表
     */
    public List<LotteryMyAwardBO> prize_log_list = new ArrayList<LotteryMyAwardBO>();

    /**
     * 到店信息
     */
    public int log_id;

    /**
     * 参与时间
     */
    public String prize_time;

}
