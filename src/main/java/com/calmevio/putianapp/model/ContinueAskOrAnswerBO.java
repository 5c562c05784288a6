/*
 * Holds one follow-up message in a question-and-answer thread, with private fields behind plain
 * getters and setters. isAsk separates a question from an answer, and asnwerid carries the id of
 * the answer being asked about.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class ContinueAskOrAnswerBO implements Serializable {

	private static final long serialVersionUID = -7529913324600208176L;

	public static String TAG = ContinueAskOrAnswerBO.class.getName();

	private int id;
	private int asnwerid; // 提问的答案Id号
	private AnswerBO answer;
	private String content;
	private String askTime;
	/**
	 * This is an int, not a boolean, and setIsAsk stores any value unchanged, including values
	 * other than 1 and 0.
	 */
	private int isAsk; // 1是提问,0是回答

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAsnwerid() {
		return asnwerid;
	}

	public void setAsnwerid(int asnwerid) {
		this.asnwerid = asnwerid;
	}

	public AnswerBO getAnswer() {
		return answer;
	}

	public void setAnswer(AnswerBO answer) {
		this.answer = answer;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAskTime() {
		return askTime;
	}

	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}

	public int getIsAsk() {
		return isAsk;
	}

	public void setIsAsk(int isAsk) {
		this.isAsk = isAsk;
	}
}
