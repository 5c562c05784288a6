// Stand-in for the Tencent Weibo SDK's OAuthV2 (not served): the app's OAuth 2 settings and, once
// authorised, its token; status 0 means authorised.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String redirectUri;
	private String clientId;
	private String clientSecret;
	private String accessToken;
	private int status = 1;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int getStatus() {
		return status;
	}
}
