// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share, not served): the share targets
// the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng's enum has many more targets, WEIXIN among them.
	 */
	SINA, QQ, QZONE
}
