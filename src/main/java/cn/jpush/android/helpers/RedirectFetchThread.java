/*
 * Fetches a URL on its own thread and passes the text to MessageHelper.handleAction, or reports a
 * failure if no usable text arrives.
 */
package cn.jpush.android.helpers;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.util.HttpHelper;
import cn.jpush.android.util.PushUtil;
import cn.jpush.android.util.LogUtil;

final class RedirectFetchThread extends Thread {
	final String url;
	final Context context;
	final String messageId;

	RedirectFetchThread(String url, Context context, String messageId) {
		this.url = url;
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		String url = this.url;
		int attempt = 0;
		boolean success = false;
		String response = null;
		// Up to four attempts until a usable response arrives
		while (attempt < 4) {
			attempt++;
			response = HttpHelper.fetchString(url, 5, 8000L);
			// A blank response counts as a failed attempt, and the loop stops at the first
			// non-blank one.
			if (!HttpHelper.isBlank(response)) {
				success = true;
				break;
			}
		}
		// When all four attempts fail, the code reports 1021 with details built from the URL, then
		// 996, and handleAction is never called.
		if (!success || TextUtils.isEmpty(response)) {
			ReportHelper.report(this.messageId, 1021, PushUtil.buildReportInfo(this.context, this.url), this.context);
			ReportHelper.report(this.messageId, 996, this.context);
			LogUtil.debug();
			return;
		}
		MessageHelper.handleAction(this.context, response);
	}
}
