// Stand-in for com.lzy.okgo.request.base.Request (OkGo 3.x, not served): common part of the request
// builders; execute() sends the request with okhttp3 and calls the callback on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

	protected final String url;
	protected Object tag;
	protected final HttpHeaders headers = new HttpHeaders();
	protected final HttpParams params = new HttpParams();

	protected Request(String url) {
		this.url = url;
	}

	/** HTTP method; requests without a body put their fields into the query string. */
	protected abstract String method();

	protected abstract boolean hasBody();

	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	public R headers(HttpHeaders headers) {
		this.headers.put(headers);
		return (R) this;
	}

	public R headers(String key, String value) {
		headers.put(key, value);
		return (R) this;
	}

	public R params(HttpParams params) {
		this.params.put(params);
		return (R) this;
	}

	public R params(Map<String, String> params, boolean... isReplace) {
		this.params.put(params, isReplace);
		return (R) this;
	}

	public R params(String key, String value, boolean... isReplace) {
		params.put(key, value, isReplace);
		return (R) this;
	}

	public R params(String key, File file) {
		params.put(key, file);
		return (R) this;
	}

	public String getUrl() {
		return url;
	}

	public Object getTag() {
		return tag;
	}

	public HttpParams getParams() {
		return params;
	}

	/** Builds the okhttp3 request that execute() sends. */
	public okhttp3.Request generateRequest() {
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
		for (Map.Entry<String, String> h : headers.headersMap.entrySet()) {
			try {
				builder.header(h.getKey(), h.getValue());
			} catch (IllegalArgumentException e) {
				// okhttp refuses empty names and non-ASCII values; such a header is left out
			}
		}
		if (hasBody()) {
			builder.url(url);
			builder.method(method(), buildBody());
		} else {
			HttpUrl parsed = HttpUrl.parse(url);
			if (parsed == null) {
				throw new IllegalArgumentException("unexpected url: " + url);
			}
			HttpUrl.Builder ub = parsed.newBuilder();
			for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
				for (String v : e.getValue()) {
					ub.addQueryParameter(e.getKey(), v);
				}
			}
			builder.url(ub.build());
			builder.method(method(), null);
		}
		builder.tag(tag);
		return builder.build();
	}

	private RequestBody buildBody() {
		if (params.hasFiles()) {
			MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
				for (String v : e.getValue()) {
					mb.addFormDataPart(e.getKey(), v);
				}
			}
			for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
				for (File f : e.getValue()) {
					String type = URLConnection.guessContentTypeFromName(f.getName());
					MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
					mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mediaType, f));
				}
			}
			return mb.build();
		}
		FormBody.Builder fb = new FormBody.Builder();
		for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
			for (String v : e.getValue()) {
				fb.add(e.getKey(), v);
			}
		}
		return fb.build();
	}

	/** Sends the request; the callback gets the body (HTTP 2xx) or the error, on the main thread. */
	public void execute(final StringCallback callback) {
		okhttp3.Request request;
		try {
			request = generateRequest();
		} catch (RuntimeException e) {
			deliverError(callback, -1, e.getMessage(), e);
			return;
		}
		OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (!call.isCanceled()) {
					deliverError(callback, -1, e.getMessage(), e);
				}
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) {
				try {
					int code = response.code();
					if (!response.isSuccessful()) {
						deliverError(callback, code, response.message(), new IOException("HTTP " + code));
						return;
					}
					final String body = response.body() != null ? response.body().string() : null;
					final com.lzy.okgo.model.Response<String> r =
							com.lzy.okgo.model.Response.success(body, code, response.message());
					OkGo.getInstance().getDelivery().post(new Runnable() {
						@Override
						public void run() {
							if (callback == null) {
								return;
							}
							try {
								callback.onSuccess(r);
							} catch (RuntimeException e) {
								callback.onError(com.lzy.okgo.model.Response.<String>error(r.code(), r.message(), e));
							}
							callback.onFinish();
						}
					});
				} catch (IOException e) {
					if (!call.isCanceled()) {
						deliverError(callback, response.code(), e.getMessage(), e);
					}
				} finally {
					response.close();
				}
			}
		});
	}

	private static void deliverError(final StringCallback callback, int code, String message, Throwable e) {
		final com.lzy.okgo.model.Response<String> r = com.lzy.okgo.model.Response.error(code, message, e);
		OkGo.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(r);
					callback.onFinish();
				}
			}
		});
	}
}
