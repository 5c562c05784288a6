// Stand-in for PLShortVideo's PLUploadSetting (not served): where files are uploaded. The SDK's fixed
// storage hosts are never contacted: the upload URL is a setting (setDefaultUploadUrl, e.g. the backend
// stand-in's address); with none set an upload fails.
package com.qiniu.pili.droid.shortvideo;

public class PLUploadSetting {
	private static volatile String defaultUploadUrl;

	final String uploadUrl = defaultUploadUrl;

	public static void setDefaultUploadUrl(String url) {
		defaultUploadUrl = url;
	}
}
