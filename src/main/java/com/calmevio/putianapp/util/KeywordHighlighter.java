/*
 * Colors the first occurrence of a keyword inside a source string. The constructor stores the
 * text, the keyword and a color resource id. highlight() builds a SpannableStringBuilder with a
 * ForegroundColorSpan over the match, and getHighlighted() hands that builder back.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 指定关键字需要高亮显示的处理工具类
 */
public class KeywordHighlighter {
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 转化源字符串
	 */
	private String sourceText;

	/**
	 * 关键字
	 */
	private String keyword;

	/**
	 * 关键字高亮色
	 */
	private int highlightColor;

	/**
	 * 关键字在源字符串中的起始位置
	 */
	private int matchStart = 0;
	
	/**
	 * 关键字在源字符串中的结束位置
	 */
	private int matchEnd = 0;

	private SpannableStringBuilder highlighted;

	public KeywordHighlighter(Context context,String sourceText, String keyword,int highlightColor) {
		this.context=context;
		this.sourceText = sourceText;
		this.keyword = keyword;
		this.highlightColor = highlightColor;
	}

	/**
	 * Returns this on success, and null when either string is empty or the keyword is absent, so
	 * callers must check before calling getHighlighted(). For source "hello world" and keyword
	 * "world", matchStart is 6 and matchEnd 11.
	 */
	public KeywordHighlighter highlight() {
		//如果传的参数为空，则不进行处理
		if(TextUtils.isEmpty(sourceText)||TextUtils.isEmpty(keyword)){
			return null;
		}
		//如果在源字符中存在关键字
		if (sourceText.contains(keyword)) {
			matchStart = sourceText.indexOf(keyword);
			matchEnd = matchStart + keyword.length();
			highlighted = new SpannableStringBuilder(sourceText);
			
			//转化后高亮色的处理
			highlightColor = context.getResources().getColor(highlightColor);
			ForegroundColorSpan highlightSpan = new ForegroundColorSpan(highlightColor);
			
			highlighted.setSpan(highlightSpan, matchStart, matchEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}
		return null;
	}

	public SpannableStringBuilder getHighlighted() {
		if (highlighted != null) {
			return highlighted;
		}
		return null;
	}
}
