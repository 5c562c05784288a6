// Stand-in for PLShortVideo's obfuscated recorder state listener "v" (not served): a() ready, a(int) error,
// b() section too short, c() section started, d() section stopped, a(..) section recorded,
// b(..) section deleted, e() total length reached.
package com.qiniu.pili.droid.shortvideo;

public interface v {
	void a();

	void a(int code);

	void b();

	void c();

	void d();

	void a(long sectionBegan, long sectionEnd, int sectionCount);

	void b(long sectionBegan, long sectionEnd, int sectionCount);

	void e();
}
