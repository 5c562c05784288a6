/*
 * Holds one customer review (reviewer name, time, rating and text) and is the element type of
 * GrouponInfoBO's evaluation list.
 */
package com.calmevio.putianapp.model;

public class EvaluationBO extends BaseBO{
	private int evaluationId;
	private long commentTime;
	private String commentMname;
	/**
	 * A boxed Float, unlike the primitive fields, so it can be null; unboxing a null value into a
	 * float throws NullPointerException.
	 */
	private Float commentPoint;
	private String commentContent;
	private int commentScores;
	private static final long serialVersionUID = 1L;
	public EvaluationBO(){
		
	}
	public int getEvaluationId() {
		return evaluationId;
	}
	public void setEvaluationId(int evaluationId) {
		this.evaluationId = evaluationId;
	}
	public long getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}
	public String getCommentMname() {
		return commentMname;
	}
	public void setCommentMname(String commentMname) {
		this.commentMname = commentMname;
	}
	
	public Float getCommentPoint() {
		return commentPoint;
	}
	public void setCommentPoint(Float commentPoint) {
		this.commentPoint = commentPoint;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public int getCommentScores() {
		return commentScores;
	}
	public void setCommentScores(int commentScores) {
		this.commentScores = commentScores;
	}
}
