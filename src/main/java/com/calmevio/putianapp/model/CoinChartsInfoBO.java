/*
 * Bundles a chart item's detail: the item, its store, products, support tallies, share text and a
 * purchase count that starts at 1.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class CoinChartsInfoBO extends BaseBO {
	public static final long serialVersionUID = 1L;

	public CoinChartsBO chartsInfo;
	public ChartsStoreInfoBO storeInfo; 
	public List<ChartsProductsBO> chartsProducts; 
	public SupportBO supportData;
	public String  shareText;
	public int buyNum = 1;
	/**
	 * This is a non-static inner class, so creating one directly needs an enclosing
	 * CoinChartsInfoBO instance.
	 */
	public class SupportBO {
		public int good_support;
		public int bad_support;
	}
}
