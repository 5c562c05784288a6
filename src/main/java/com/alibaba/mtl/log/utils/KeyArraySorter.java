package com.alibaba.mtl.log.utils;

import java.util.Arrays;
import java.util.Collections;

/**
 * Sorts key names so that signed strings do not depend on map order.
 */
public class KeyArraySorter {
	private static final KeyArraySorter instance = new KeyArraySorter();

	public static KeyArraySorter getInstance() {
		return instance;
	}

	/** A sorted copy of keys, ascending or descending. */
	public String[] sortResourcesList(String[] keys, boolean ascending) {
		if (keys == null) {
			return null;
		}
		String[] sorted = keys.clone();
		if (ascending) {
			Arrays.sort(sorted);
		} else {
			Arrays.sort(sorted, Collections.reverseOrder());
		}
		return sorted;
	}
}
