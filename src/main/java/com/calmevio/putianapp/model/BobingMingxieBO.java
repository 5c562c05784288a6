/*
 * Store entry: logo URL, view count as text, name and store id.
 */
package com.calmevio.putianapp.model;

public class BobingMingxieBO extends BaseBO {

	private static final long serialVersionUID = 2788726962916653136L;
	public String logo_url;
	public String view_number;
	public String name;
	public int store_id;
	
}
