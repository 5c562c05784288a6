/*
 * A top-level feedback entry with its text, extra text, images and processing reply. Follow-up
 * entries are stored as MyHistroyMoreSuggestBO items in more_suggest.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyHistroySuggestBO implements Serializable
{
	private static final long serialVersionUID = -8109656196242466258L;
	public static String TAG = MyHistroySuggestBO.class.getName();
	
	public int suggest_id;
	public int member_id;
	public int is_proc;
	public String content;
	public String create_time;
	public int parent_id;
	public String content_extend;
	
	/**
	 * imgs and more_suggest start as empty lists, so they can be read without a null check until
	 * replaced, while proc_info starts as null.
	 */
	public List<MyHistroyImgsBO> imgs = new ArrayList<MyHistroyImgsBO>();
	public MyHistroyProcInfoBO proc_info;
	
	public List<MyHistroyMoreSuggestBO> more_suggest = new ArrayList<MyHistroyMoreSuggestBO>();
}
