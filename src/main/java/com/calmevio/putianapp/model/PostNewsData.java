/*
 * A draft of a new post: title, content, image paths, anonymity, Q&A and share flags, a seq
 * string, a reward value and a send state. It has plain public fields only.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class PostNewsData implements Serializable {
/**
	 * 发帖草稿箱
	 */
	private static final long serialVersionUID = -1480444932592062439L;

/**
 * Nested enums are implicitly static, so a SendState needs no PostNewsData instance. New drafts
 * start at Prepare. Java serializes enum constants by name, so renaming a constant stops older
 * serialized drafts from reading back.
 */
public enum SendState
{
	/**
	 * 已发送成功
	 */
	Sent,
	
	/**
	 * 正在发
	 */
	Sending,
	
	/**
	 * 发送失败
	 */
	SendFaild,
	Prepare,
};
	
	/**
	 * 发贴标题
	 */
	public String title;
	
	/**
	 * 发贴内容
	 */
	public String content;
	
	/**
	 * 发贴的图片
	 */
	public List<String> imageList; 
	
	/**
	 * 是否匿名
	 */
	public int isNiming;
	
	/**
	 * 是否是问吧
	 */
	public int iswenda;

	/**
	 * 分享状态
	 */
	public int isShare;
	
	/**
	 * 单独的 字段
	 */
	public String seq;
	/**
	 * 发帖的状态
	 */
	public SendState sendState = SendState.Prepare;
	
	/**
	 * 悬赏的
	 */
	public String huibi;
	
}
