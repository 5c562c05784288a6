package com.calmevio.putianapp.model;

/**
 * 团购介绍
 */
public class GrouponIntroBO extends BaseBO {
	private static final long serialVersionUID = 1L;
}
