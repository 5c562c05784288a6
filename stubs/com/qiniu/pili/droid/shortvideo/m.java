// Stand-in for PLShortVideo's obfuscated camera/focus listener "m" (not served): a(boolean) focus
// started/ended, b(boolean) focus result, a() manual focus cancelled, b()/c() further camera events.
package com.qiniu.pili.droid.shortvideo;

public interface m {
	void a(boolean focusing);

	void b(boolean success);

	void a();

	void b();

	void c();
}
