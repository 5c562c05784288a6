/*
 * Pairs winner score records with BobingMingxieBO store entries; both lists start empty rather
 * than null.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class BobingWinnersInquiryDataBO extends BaseBO {

	private static final long serialVersionUID = 8916589695064298109L;
	
	public List<BobingWinnersInquiryBO> scoreData = new ArrayList<BobingWinnersInquiryBO>();//积分
	public List<BobingMingxieBO> storeData = new ArrayList<BobingMingxieBO>();//店铺
	
}
