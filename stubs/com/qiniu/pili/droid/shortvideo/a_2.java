// Stand-in for PLShortVideo's obfuscated audio encode setting "a" (not served): a(boolean) hardware encoding.
package com.qiniu.pili.droid.shortvideo;

public class a_2 {
	private boolean hwEncode;

	public a_2 a(boolean hwEncode) {
		this.hwEncode = hwEncode;
		return this;
	}
}
