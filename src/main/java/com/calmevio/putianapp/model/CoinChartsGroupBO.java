/*
 * Groups chart items under one group_name; on construction chart_list is an empty list, not null.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class CoinChartsGroupBO extends BaseBO {
	private static final long serialVersionUID = 6450486639116162339L;
	public String group_name;
	public List<CoinChartsBO> chart_list = new ArrayList<CoinChartsBO>();
}
