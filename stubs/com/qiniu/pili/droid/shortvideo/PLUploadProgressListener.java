// Stand-in for PLShortVideo's PLUploadProgressListener (not served): percent is a fraction 0..1.
package com.qiniu.pili.droid.shortvideo;

public interface PLUploadProgressListener {
	void onUploadProgress(String key, double percent);
}
