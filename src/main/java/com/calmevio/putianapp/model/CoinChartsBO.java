/*
 * Describes one item in the coin chart listing as public fields: its category, store, gold cost,
 * popularity counters, display flags and ranking, plus is_ad and an ad_info object.
 */
package com.calmevio.putianapp.model;

public class CoinChartsBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	
	public int chart_category_id; 
	public int store_id; 
	public int chart_product_gold_cost; 
	public int chart_hot; 
	public int chart_fire; 
	public int chart_attention; 
	public int chart_evaluate; 
	public int chart_new; 
	public int chart_good_evaluate; 
	public String good_evaluate_rate; 
	public int chart_sort; 
	public int chart_create_time; 
	public int chart_is_show; 
	public String store_logo; 
	public int chart_id; 
	public String store_name; 
	
	public int categoryId; 
    public int is_gone; //1: 表示该坚果已领完
	
	public int is_ad;
	public AdBO ad_info;

}
