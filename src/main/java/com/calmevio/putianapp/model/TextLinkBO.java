package com.calmevio.putianapp.model;

import java.io.Serializable;

public class TextLinkBO implements Serializable {

	private static final long serialVersionUID = -7014904486592609490L;
	/**
	 * 1:专辑 2:帖子 3:话题 5:优惠信息 16:产品 37:聊聊帖子
	 */
	public int module;

	public String link_url;

	/**
	 * Its meaning depends on module: it is the id of the item of that kind.
	 */
	public int relation_id;

}
