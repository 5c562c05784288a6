/*
 * A row in the member's question detail list, holding a type flag, content, two time strings and a
 * list of strings. It can be filled through the five-argument constructor or field by field.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyQuestionDetailBO implements Serializable{

	/**
	 * 我的问吧明细Bo
	 */
	private static final long serialVersionUID = 2235951449096534245L;

	public static String TAG = MyQuestionDetailBO.class.getName();
	
	
	/**
	 * 类型
	 */
	public int flag;
	
	/**
	 * 内容
	 */
	public String content;
	
	/**
	 * 时间
	 */
	public String request_time;
	
	/**
	 * 创建时间
	 */
	public String create_time;
	
	public ArrayList<String> listStr;

	/**
	 * Stores listStr as the given reference, so later changes to the caller's list show up here.
	 */
	public MyQuestionDetailBO(int flag,String content, String request_time,String create_time,ArrayList<String> listStr) {

		this.flag = flag;
		this.content = content;
		this.request_time = request_time;
		this.create_time = create_time;
		this.listStr = listStr;
	}
	/**
	 * Leaves every field at its default: flag is 0 and the rest are null.
	 */
	public MyQuestionDetailBO() {		
		
	}
}
