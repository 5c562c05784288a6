/*
 * Serializable answer record kept in private fields behind getters and setters: content and
 * summary, the question and the answering user, time and like count, follow-up entries, an
 * accepted flag and profile picture data.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class AnswerBO implements Serializable {
	
	/**
	 * 回答实体类
	 */
	private static final long serialVersionUID = -1642122150106540517L;
	/**
	 * Static, so it is not written when an answer is serialized; not final, so any code can
	 * reassign it.
	 */
	public static  String TAG = AnswerBO.class.getName();
	private int id;
	private String content;//回答内容
	private String summary;//回答摘要
	/**
	 * PostBO and UserBO must also be Serializable, or writing an AnswerBO with these set throws
	 * NotSerializableException.
	 */
	private PostBO answerQuestion;//问题
	private UserBO answerBy;//答主
	/**
	 * Held as a string, so ordering answers by time needs parsing first.
	 */
	private String answerTime;//回答时间
	private int goodCount;//赞数
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<ContinueAskOrAnswerBO> continueAskOrAnswer;//追问
	private int isAccept;//是否被采纳
	private int is_fans;//是否是红人
	private String fans_pic;//头像
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public PostBO getAnswerQuestion() {
		return answerQuestion;
	}
	public void setAnswerQuestion(PostBO answerQuestion) {
		this.answerQuestion = answerQuestion;
	}
	public UserBO getAnswerBy() {
		return answerBy;
	}
	public void setAnswerBy(UserBO answerBy) {
		this.answerBy = answerBy;
	}
	public String getAnswerTime() {
		return answerTime;
	}
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
	public int getGoodCount() {
		return goodCount;
	}
	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}
	public List<ContinueAskOrAnswerBO> getContinueAskOrAnswer() {
		return continueAskOrAnswer;
	}
	public void setContinueAskOrAnswer(List<ContinueAskOrAnswerBO> continueAskOrAnswer) {
		this.continueAskOrAnswer = continueAskOrAnswer;
	}
	public int getIsAccept() {
		return isAccept;
	}
	public void setIsAccept(int isAccept) {
		this.isAccept = isAccept;
	}
	public int getIs_fans() {
		return is_fans;
	}
	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}
	public String getFans_pic() {
		return fans_pic;
	}
	public void setFans_pic(String fans_pic) {
		this.fans_pic = fans_pic;
	}
}
