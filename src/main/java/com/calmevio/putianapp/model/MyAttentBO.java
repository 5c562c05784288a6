/*
 * One entry for a followed member: the subscription id, follower and post counts, and the member's
 * name, avatar and medal image.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class MyAttentBO implements Serializable 
{

	public int subscribe_id;
	public int be_subscribe_num;
	public int be_member_id;
	public int post_num;
	public String member_name;
	public String member_avatar;
	public String medal_img_url;

}
