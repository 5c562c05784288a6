// Stand-in for PLShortVideo's PLUploadResultListener (not served).
package com.qiniu.pili.droid.shortvideo;

import org.json.JSONObject;

public interface PLUploadResultListener {
	void onUploadVideoSuccess(JSONObject response);

	void onUploadVideoFailed(int statusCode, String error);
}
