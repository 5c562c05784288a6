package com.calmevio.putianapp.model;

/**
 * 秀场列表的一项
 */
public class ShowBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String thumbnailUrl;
	private String newsTopRating;
	private int newsLabel;
	private int visitNum;
	private int replyCount;
	private long postTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getNewsTopRating() {
		return newsTopRating;
	}

	public int getNewsLabel() {
		return newsLabel;
	}

	public int getVisitNum() {
		return visitNum;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public long getPostTime() {
		return postTime;
	}
}
