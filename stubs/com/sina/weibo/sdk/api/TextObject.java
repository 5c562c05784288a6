// Stand-in for the Sina Weibo SDK's TextObject (not served).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
