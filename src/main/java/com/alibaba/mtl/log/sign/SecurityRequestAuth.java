package com.alibaba.mtl.log.sign;

import com.alibaba.mtl.log.utils.MD5Utils;

/**
 * Signing through the device security component (is=1). That component (a native security guard)
 * can't be had here, so this plain stand-in signs with the MD5 hex of the string alone.
 */
public class SecurityRequestAuth implements IRequestAuth {
	private final String appkey;

	public SecurityRequestAuth(String appkey) {
		this.appkey = appkey;
	}

	@Override
	public String getAppkey() {
		return appkey;
	}

	@Override
	public String getSign(String signStr) {
		return signStr == null ? null : MD5Utils.getMd5Hex(signStr.getBytes());
	}
}
