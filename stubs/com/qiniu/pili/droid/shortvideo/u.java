// Stand-in for PLShortVideo's obfuscated record setting "u" (not served): a(long) maximum length in ms,
// b() reads it; a(String) the section cache folder, b(String) the output file.
package com.qiniu.pili.droid.shortvideo;

public class u {
	private long maxLength = 10000L;
	String cacheDir;
	String outputPath;

	public u a(long maxLength) {
		this.maxLength = maxLength;
		return this;
	}

	public long b() {
		return maxLength;
	}

	public u a(String cacheDir) {
		this.cacheDir = cacheDir;
		return this;
	}

	public u b(String outputPath) {
		this.outputPath = outputPath;
		return this;
	}
}
