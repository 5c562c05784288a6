package com.calmevio.putianapp.model;

/**
 * 我的消息列表的一项
 */
public class MyMsgBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int message_id;
	private int isSelect;
	public int messageType;
	private int relationId;
	public String userAvatar;
	public String userName;
	public String medal_img_url;
	public int display_type;
	public int cid;
	public String messageFormatTime;
	public String messageTitle;
	public String messageContent;
	public String action_text;

	public int getMessage_id() {
		return message_id;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}

	public int getMessageType() {
		return messageType;
	}

	public int getRelationId() {
		return relationId;
	}
}
