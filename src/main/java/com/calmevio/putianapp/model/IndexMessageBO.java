package com.calmevio.putianapp.model;

/**
 * 首页滚动消息
 */
public class IndexMessageBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private String message_title;
	private int is_hot;
	private int relation_type;
	private int relation_id;
	private String store_name;
	private int is_had_good;
	private int is_had_discount;
	private String link_url;
	private String link_title;

	public String getMessage_title() {
		return message_title;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public int getRelation_type() {
		return relation_type;
	}

	public int getRelation_id() {
		return relation_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public int getIs_had_good() {
		return is_had_good;
	}

	public int getIs_had_discount() {
		return is_had_discount;
	}

	public String getLink_url() {
		return link_url;
	}

	public String getLink_title() {
		return link_title;
	}
}
