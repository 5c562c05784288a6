/*
 * One score record for a member: date, score count, prize name, time and daily rank, all text
 * except the two ids.
 */
package com.calmevio.putianapp.model;

public class BobingJifenInquiryBO extends BaseBO {
	private static final long serialVersionUID = -5549057548368380793L;

	public int member_id;
	public String member_name;
	public String score_date; // 活动日期
	public String score_num;// 积分数量
	public int score_id;
	public String score_prize; //中奖名称
	public String score_time; //中奖时间
	public String score_rank;//当日排名
	public String weeks ;//星期
	
}
