/*
 * Public-field detail of a recommended store. It carries share data, a description, phone,
 * address, flags, a like count, image and tag lists, and one commenter's id, name, avatar and
 * text.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountPraiseFindGoodStoreInfoBO extends BaseBO {
	private static final long serialVersionUID = -5119917504666295816L;

	public String share_title;
	public String link_url;
	public String store_name;
	public String average_count;
	public int comment_memberid;
	public int store_id;
	public String store_description;
	public String store_tel;
	public int store_relation_id; // 关联ID
	public int is_good;
	public int is_new;
	public int store_num; // 喜欢人数
	public int is_collected; // 1是 0 是否
	public String shareText;
	public String comment_membername; // 评论人用户名,
	public String comment_memberavatar;
	public String comment_content;
	public String store_addr;
	public String img_url;

	public List<String> image_list = new ArrayList<String>();
	public List<String> store_tags = new ArrayList<String>(); // 门店标签
	/**
	 * Comments are held as instances of this same class, so each element carries the full field
	 * set and its own comment_list, which starts empty.
	 */
	public List<DiscountPraiseFindGoodStoreInfoBO> comment_list = new ArrayList<DiscountPraiseFindGoodStoreInfoBO>();

	public List<String> impression_tags = new ArrayList<String>(); // (印象标签)
}
