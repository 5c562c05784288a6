package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 知莆田问题；列表查询时 question_list / list 带回一页问题
 */
public class QuestionBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	private String userName;
	private String userAvatar;
	private int question_isanonymous;
	private int is_fans;
	private String fans_pic;
	public String medal_img_url;
	private int is_admin;
	private String newsTopRating;
	private int newsLabel;
	private int questionState;
	private String reward;
	private String create_time;
	private long postTime;
	public int replyCount;
	public int visitNum;
	private int question_visitable;
	private String shareText;
	public int isSelect;
	public int fav_id;
	private int default_gold;
	private List<QuestionBO> question_list;
	public List<QuestionBO> list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public int getQuestion_isanonymous() {
		return question_isanonymous;
	}

	public int getIs_fans() {
		return is_fans;
	}

	public String getFans_pic() {
		return fans_pic;
	}

	public int getIs_admin() {
		return is_admin;
	}

	public String getNewsTopRating() {
		return newsTopRating;
	}

	public int getNewsLabel() {
		return newsLabel;
	}

	public int getQuestionState() {
		return questionState;
	}

	public void setQuestionState(int questionState) {
		this.questionState = questionState;
	}

	public String getReward() {
		return reward;
	}

	public String getCreate_time() {
		return create_time;
	}

	public long getPostTime() {
		return postTime;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public void setQuestion_visitable(int question_visitable) {
		this.question_visitable = question_visitable;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public int getDefault_gold() {
		return default_gold;
	}

	public List<QuestionBO> getQuestion_list() {
		return question_list;
	}
}
