// Stand-in for PLShortVideo's obfuscated face-beauty setting "k" (not served): beauty, whiten and redden
// levels and a(boolean) on/off.
package com.qiniu.pili.droid.shortvideo;

public class k {
	private final float beauty;
	private final float whiten;
	private final float redden;
	private boolean enabled;

	public k(float beauty, float whiten, float redden) {
		this.beauty = beauty;
		this.whiten = whiten;
		this.redden = redden;
	}

	public void a(boolean enabled) {
		this.enabled = enabled;
	}
}
