package com.calmevio.putianapp.model;

/**
 * 系统消息；未读数查询时只带 new_num
 */
public class MessageBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int message_id;
	private int is_read;
	private int messageType;
	private int relationId;
	private String messageImage;
	private String messageTitle;
	private String messageFormatTime;
	public int new_num;

	public int getMessage_id() {
		return message_id;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public int getMessageType() {
		return messageType;
	}

	public int getRelationId() {
		return relationId;
	}

	public String getMessageImage() {
		return messageImage;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageFormatTime() {
		return messageFormatTime;
	}
}
