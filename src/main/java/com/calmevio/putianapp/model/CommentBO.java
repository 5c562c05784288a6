/*
 * A comment with its text and time and two users, commentByWho and commentOnWho; every field has
 * both a getter and a setter.
 */
package com.calmevio.putianapp.model;

/**
 * 朋友圈动态的一条评论
 */
public class CommentBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	/**
	 * commentId identifies this comment, while dynamicId ties it to the item it belongs to.
	 */
	private int commentId;
	private int dynamicId;
	private String comment;
	private long commentTime;
	private UserBO commentByWho;
	private UserBO commentOnWho;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(int dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public UserBO getCommentByWho() {
		return commentByWho;
	}

	public void setCommentByWho(UserBO commentByWho) {
		this.commentByWho = commentByWho;
	}

	public UserBO getCommentOnWho() {
		return commentOnWho;
	}

	public void setCommentOnWho(UserBO commentOnWho) {
		this.commentOnWho = commentOnWho;
	}
}
