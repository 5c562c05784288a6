// Stand-in for the Sina Weibo SDK's WeiboMultiMessage (not served).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
