/*
 * Public-field list entry for a recommended store: image, name, address, phone, new and good
 * flags, comment count, a string average and a tag list that starts empty.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountPraiseFindGoodStoreBO extends BaseBO {
	private static final long serialVersionUID = -941715254909900678L;

	public String store_image;
	public String store_name;
	public String store_addr;
	public int is_new;
	public int is_good;
	public int store_id;
	public int comment_count;
	public String average_count;

	public List<String> store_tags = new ArrayList<String>();
	public String store_tel;
}
