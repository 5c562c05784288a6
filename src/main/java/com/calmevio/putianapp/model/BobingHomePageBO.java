/*
 * Bobing home data: an ad list starting empty, rest count, rank and scores as strings, and a
 * BobingSettingInfoBO config.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class BobingHomePageBO extends BaseBO {
	private static final long serialVersionUID = -159631540001902692L;
	public List<AdBO> ad_info = new ArrayList<AdBO>();
	public String rest_num;
	public String my_rank;
	public String my_score;
	public String max_score;
	public BobingSettingInfoBO config;
}
