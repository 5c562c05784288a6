// Stand-in for com.lzy.okgo.OkGo (OkGo 3.x, not served): builds requests that okhttp3 sends, and
// cancels them by tag. Callbacks run on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

	public static final long DEFAULT_MILLISECONDS = 60000;

	private static OkGo instance;

	private final OkHttpClient okHttpClient;
	private final Handler delivery = new Handler(Looper.getMainLooper());

	private OkGo() {
		okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
				.readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
				.writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
				.build();
	}

	public static synchronized OkGo getInstance() {
		if (instance == null) {
			instance = new OkGo();
		}
		return instance;
	}

	/** The application's start-up call; nothing here needs the application. */
	public OkGo init(Application app) {
		// The application is ignored in this stub, while OkGo keeps it for getContext and its
		// default setup.
		return this;
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	/** Handler of the main thread, where callbacks are delivered. */
	public Handler getDelivery() {
		return delivery;
	}

	public static <T> GetRequest<T> get(String url) {
		return new GetRequest<T>(url);
	}

	public static <T> PostRequest<T> post(String url) {
		return new PostRequest<T>(url);
	}

	public static <T> PutRequest<T> put(String url) {
		return new PutRequest<T>(url);
	}

	public static <T> DeleteRequest<T> delete(String url) {
		return new DeleteRequest<T>(url);
	}

	/** Cancels every queued or running request made with this tag. */
	public void cancelTag(Object tag) {
		if (tag == null) {
			return;
		}
		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	public void cancelAll() {
		okHttpClient.dispatcher().cancelAll();
	}
}
