// Stand-in for the Alipay SDK's obfuscated pay task "a" (not served): no Alipay app or server, so a payment
// answers unpaid (resultStatus 6001, cancelled) unless a test's own call to setResultStatus sets another
// status for the payments that follow. The result string reaches the handler as message what=1, obj=result,
// from a background thread as the SDK does; before that, a completed payment ("9000") is announced to the
// order's notify address as Alipay's server does (a form POST with out_trade_no and trade_status).
package com.alipay.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
				if ("9000".equals(status) && notifyUrl != null && !notifyUrl.isEmpty()) {
					notifyPaid(notifyUrl, orderSn, amount);
				}
				String memo = "9000".equals(status) ? "" : "unpaid";
				String result = "9000".equals(status) ? "out_trade_no=\"" + orderSn + "\"&total_fee=\"" + amount + "\"&success=\"true\"" : "";
				Message msg = handler.obtainMessage(1, "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}");
				handler.sendMessage(msg);
			}
		}, "AlipayTask").start();
	}

	/**
	 * Alipay's own notices also carry a sign and further fields; this one sends only the three
	 * shown.
	 */
	private static void notifyPaid(String notifyUrl, String orderSn, String amount) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String form = "out_trade_no=" + URLEncoder.encode(orderSn, "UTF-8") + "&trade_status=TRADE_SUCCESS&total_fee="
					+ URLEncoder.encode(amount == null ? "" : amount, "UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			// the notice is the server's affair; the payment result still reaches the app
		}
	}
}
