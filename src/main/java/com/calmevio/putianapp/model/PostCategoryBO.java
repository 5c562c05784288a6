package com.calmevio.putianapp.model;

/**
 * 帖子分类
 */
public class PostCategoryBO extends BaseBO {
	private static final long serialVersionUID = 1L;
}
