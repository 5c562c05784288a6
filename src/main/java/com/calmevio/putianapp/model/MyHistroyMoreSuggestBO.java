/*
 * One follow-up feedback entry: its text, time, processing flag, parent id, attached images and an
 * optional processing reply.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class MyHistroyMoreSuggestBO implements Serializable
{
	private static final long serialVersionUID = 5080722734068586495L;
	public static String TAG = MyHistroyMoreSuggestBO.class.getName();

	public int suggest_id;
	public int member_id;
	public int is_proc;
	public String content;
	public String create_time;
	public int parent_id;
	
	/**
	 * Has no initial value, unlike imgs in MyHistroySuggestBO, so it stays null until assigned.
	 */
	public List<MyHistroyImgsBO> imgs;
	public MyHistroyProcInfoBO proc_info;
}
