// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share, not served): no share client (Weibo,
// QQ, WeChat) is installed, so no activity result ever comes back from one.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** Results of share/sign-in screens of other apps; there are none to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
