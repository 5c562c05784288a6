/*
 * Holds a member's medals and the rule pictures that go with them, as two lists of non-static
 * inner types.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberMedalBO implements Serializable 
{
	private static final long serialVersionUID = 6761101564827723087L;
	
	public class MedalBO implements Serializable
	{
		public String medal_desc;
		public String medal_img_url;
    }
	
	public class MedalRule implements Serializable
	{
		public int pic_id;
		public String pic_url;
		public String pic_desc;
		public int pic_width;
		public int pic_height;
    }
	
	/**
	 * Both lists start as empty ArrayLists, so a fresh instance can be iterated without a null
	 * check until someone assigns null.
	 */
	public List<MedalBO> medal_list = new ArrayList<MemberMedalBO.MedalBO>();
	public List<MedalRule> pic_list = new ArrayList<MemberMedalBO.MedalRule>();
}
