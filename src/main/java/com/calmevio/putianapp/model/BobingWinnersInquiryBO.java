/*
 * Winner record: an int member id, with score, date, time, daily rank and prize name as strings.
 */
package com.calmevio.putianapp.model;

public class BobingWinnersInquiryBO extends BaseBO {
	private static final long serialVersionUID = 370813518013692298L;

	public int member_id;
	public String score_num;// 积分数量
	public String score_date; //日期
	public String score_time; // 时间
	public String score_rank; //当日排名
	public String score_prize; // 中奖名称
	
}
