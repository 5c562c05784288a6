// Stand-in for the Alipay SDK's obfuscated pay task "a" (not served): no Alipay app or server, so a payment
// answers unpaid (resultStatus 6001, cancelled) unless a test's own call to setResultStatus sets another
// status for the payments that follow. The result string reaches the handler as message what=1, obj=result,
// from a background thread as the SDK does.
package com.alipay.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class a {
	public static final String UNPAID = "6001";
	private static volatile String resultStatus = UNPAID;

	private final Activity activity;
	private final Handler handler;

	public a(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** For tests: the status the following payments answer with (e.g. "9000" paid); null restores unpaid. */
	public static void setResultStatus(String status) {
		resultStatus = status == null ? UNPAID : status;
	}

	public void a(final String orderSn, final String title, final String desc, final String amount, final String notifyUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String status = resultStatus;
				String memo = "9000".equals(status) ? "" : "unpaid";
				String result = "9000".equals(status) ? "out_trade_no=\"" + orderSn + "\"&total_fee=\"" + amount + "\"&success=\"true\"" : "";
				Message msg = handler.obtainMessage(1, "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}");
				handler.sendMessage(msg);
			}
		}, "AlipayTask").start();
	}
}
