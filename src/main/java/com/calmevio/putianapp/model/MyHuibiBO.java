/*
 * Each instance is one coin record (num, type, message, dates) and can also hold two lists of
 * further records of the same type.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyHuibiBO implements Serializable 
{
	public String num;
	
	public int type;
	
	public String message;
	
	public String date;
	
	public String add_time;
	
	/**
	 * Both lists start empty, so nesting stops wherever a record's lists are left untouched.
	 */
	public List<MyHuibiBO> discountCoinList = new ArrayList<MyHuibiBO>();
	public List<MyHuibiBO> list = new ArrayList<MyHuibiBO>();
}
