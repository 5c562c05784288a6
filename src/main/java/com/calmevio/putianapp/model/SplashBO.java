/*
 * Holds public fields for one splash item, added on top of BaseBO.
 */
package com.calmevio.putianapp.model;

public class SplashBO extends BaseBO {

	private static final long serialVersionUID = -7100174362667038104L;
	
	public int code;
	
	public String relation_id,content;
	
	public int id,type;
}
