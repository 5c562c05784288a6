/*
 * A popup prompt: a message text together with a related id and a related type.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class PopQuestionBO implements Serializable {
	private static final long serialVersionUID = -7677692663435632591L;

	/**
	 * 关联ID
	 */
	public int relation_id;

	/**
	 * 关联类型
	 */ 
	public int relation_type;

	/**
	 * 提示语
	 */
	public String pop_message;
}
