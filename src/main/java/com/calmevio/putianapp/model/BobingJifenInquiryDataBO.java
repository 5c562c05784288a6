/*
 * Pairs BobingJifenInquiryBO score records with BobingMingxieBO store entries; both lists start
 * empty rather than null.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class BobingJifenInquiryDataBO extends BaseBO {

	private static final long serialVersionUID = -3626706250308969589L;
	public List<BobingJifenInquiryBO> scoreData = new ArrayList<BobingJifenInquiryBO>();//积分
	public List<BobingMingxieBO> storeData = new ArrayList<BobingMingxieBO>();//店铺
}
