package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 热门搜索关键字
 */
public class KeywordBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private List<String> keywordName;

	public List<String> getKeywordName() {
		return keywordName;
	}
}
