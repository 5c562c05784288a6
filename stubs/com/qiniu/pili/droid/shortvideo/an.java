// Stand-in for PLShortVideo's obfuscated save listener "an" (not served): a(String) saved file,
// a(int) failure code, a() cancelled, a(float) progress 0..1.
package com.qiniu.pili.droid.shortvideo;

public interface an {
	void a(String path);

	void a(int errorCode);

	void a();

	void a(float progress);
}
