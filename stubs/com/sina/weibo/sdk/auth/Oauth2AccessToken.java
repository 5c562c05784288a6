// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (not served): a token and its expiry time (ms).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;
	private String uid = "";

	public Oauth2AccessToken() {
	}

	/** expiresIn is in seconds from now, as the Weibo server gives it. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			try {
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", token);
		bundle.putString("expires_in", String.valueOf(Math.max(0, (expiresTime - System.currentTimeMillis()) / 1000L)));
		bundle.putString("uid", uid);
		return bundle;
	}
}
