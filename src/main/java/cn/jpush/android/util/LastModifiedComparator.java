/*
 * Orders File objects newest first by lastModified, with equal times comparing as 0. Every element
 * must be a File, or the cast throws ClassCastException.
 */
package cn.jpush.android.util;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator{
	@Override
	public final int compare(Object leftHandSide, Object rightHandSide) {
		File file1 = (File) leftHandSide;
		File file2 = (File) rightHandSide;
		int ret = 0;
		if(file1.lastModified() > file2.lastModified()){
			ret = -1;
		}else if(file1.lastModified() < file2.lastModified()){
			ret = 1;
		}
		return ret;
	}
}
