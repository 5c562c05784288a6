package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.PushConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Keeps the crash report of the SDK until the next device report takes it along. */
public final class PushManager {
	private static final String PREFS = "cn.jpush.android.report";
	/**
	 * One report only: a new report overwrites the one still waiting.
	 */
	private static final String KEY = "pending";
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The waiting report, or null. */
	public JSONObject getPendingReport(Context context) {
		String s = prefs(context).getString(KEY, null);
		if (s == null) {
			return null;
		}
		try {
			// A stored value that is not a JSON object reads as no report, but stays stored until
			// cleared.
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	public static void clearPendingReport(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}

	/** Keeps e with its context as the waiting report. */
	public void reportException(Throwable e, String info) {
		Context context = PushConstants.appContext;
		// Before init there is no context, so the exception is dropped.
		if (context == null) {
			return;
		}
		StringWriter trace = new StringWriter();
		// The whole trace, causes included, as text.
		e.printStackTrace(new PrintWriter(trace));
		try {
			JSONObject report = new JSONObject();
			report.put("info", info);
			report.put("stacktrace", trace.toString());
			// commit writes synchronously, so the report is on disk even if the process dies right
			// after.
			prefs(context).edit().putString(KEY, report.toString()).commit();
		} catch (JSONException x) {
			// nothing to keep
		}
	}
}
