/*
 * Pairs a BobingSettingInfoBO config with a BobingMingxieBO store list that starts empty.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class BobingRuleBO extends BaseBO {

	private static final long serialVersionUID = 5712736218347266506L;
	public BobingSettingInfoBO config;
	public List<BobingMingxieBO> storeData = new ArrayList<BobingMingxieBO>();
}
