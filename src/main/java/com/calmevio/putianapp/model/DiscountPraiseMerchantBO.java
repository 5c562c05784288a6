/*
 * Public-field record of a store branch: branch and store ids, working hours, name, phone,
 * address, logo and coordinates stored as strings.
 */
package com.calmevio.putianapp.model;

public class DiscountPraiseMerchantBO extends BaseBO {
	private static final long serialVersionUID = -4318512728373411565L;

	public int branch_id;
	public int store_id;
	public String store_workingtime;
	public String store_name;
	public String store_tel;
	public String store_address;
	public String store_logo;
	public String store_latitude;
	public String store_longtude;
}
