/*
 * The processing reply attached to a feedback entry: its id, creation time and text.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class MyHistroyProcInfoBO implements Serializable
{
	private static final long serialVersionUID = 3779130729520271105L;
	public static String TAG = MyHistroyProcInfoBO.class.getName();

	public int proc_id;
	public String create_time;
	public String content;
}
