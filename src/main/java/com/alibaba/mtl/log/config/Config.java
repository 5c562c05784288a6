package com.alibaba.mtl.log.config;

/**
 * Settings of the log upload: the transfer URL used when the given one fails (a setting, empty until
 * set) and the debug key appended to signed URLs.
 */
public class Config {
	public static String G_TRANSFER_URL = "";
	public static String mDebugKey;
}
