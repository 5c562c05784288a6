/*
 * Adds no fields to BaseBO; only its serial version is set.
 */
package com.calmevio.putianapp.model;

/**
 * 帖子附件
 */
public class AttachBO extends BaseBO {
	private static final long serialVersionUID = 1L;
}
