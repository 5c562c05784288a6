/*
 * Wraps a single image URL so that feedback entries can hold a list of images.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class MyHistroyImgsBO implements Serializable
{
	private static final long serialVersionUID = 4831645339673581065L;
	/**
	 * Fixed to the fully qualified class name when the class loads.
	 */
	public static String TAG = MyHistroyImgsBO.class.getName();
	
	public String img_url;
}
