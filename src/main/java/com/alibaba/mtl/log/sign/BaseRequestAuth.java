package com.alibaba.mtl.log.sign;

import com.alibaba.mtl.log.utils.MD5Utils;

/**
 * Signs with the app secret: MD5 hex of the string followed by the secret. isEncode tells the server
 * whether the uploaded logs are encoded (k=1).
 */
public class BaseRequestAuth implements IRequestAuth {
	private final String appkey;
	private final String appSecret;
	private final boolean encode;

	public BaseRequestAuth(String appkey, String appSecret, boolean encode) {
		this.appkey = appkey;
		this.appSecret = appSecret;
		this.encode = encode;
	}

	@Override
	public String getAppkey() {
		return appkey;
	}

	@Override
	public String getSign(String signStr) {
		if (signStr == null) {
			return null;
		}
		return MD5Utils.getMd5Hex((signStr + (appSecret == null ? "" : appSecret)).getBytes());
	}

	public boolean isEncode() {
		return encode;
	}
}
