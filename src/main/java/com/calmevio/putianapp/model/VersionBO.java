/*
 * Public-field record of a version's name, description, update flag, code and popup announcement.
 */
package com.calmevio.putianapp.model;

public class VersionBO extends BaseBO{
	private static final long serialVersionUID = 1L;
	public String name;
	public String desc;
	public int isUpdate;
	public int code;
	public AnnouncementBO pop_info;

}
