package com.calmevio.putianapp.util;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.calmevio.putianapp.R;
import com.caltezo.http.HttpManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求：地址 = baseUrl + "/" + model + "/" + action（ServiceInterface 的 param 不为空时再接 "?" + param），
 * 请求体为 RequestEncoder 构建的 input / behavior / md5code 表单字段。
 */
public class ApiClient {

	/** 服务器地址，App 启动时由 init 从设置（R.string.api_base_url）读入 */
	public static String baseUrl;

	private static Context appContext;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		baseUrl = context.getString(R.string.api_base_url);
	}

	public static String buildUrl(ServiceInterface service) {
		String url = baseUrl + "/" + service.getModel() + "/" + service.getAction();
		if (!TextUtils.isEmpty(service.getParam())) {
			url += "?" + service.getParam();
		}
		return url;
	}

	public static String getUrl(ServiceInterface service) {
		return buildUrl(service);
	}

	// ---------------------------------------------------------------- 异步 POST

	private static void send(String url, HttpEntity entity, AsyncHttpResponseHandler handler) {
		client.post(null, url, entity, null, handler != null ? handler : new AsyncHttpResponseHandler());
	}

	public static void postAsync(String content, ServiceInterface service, AsyncHttpResponseHandler handler) {
		send(buildUrl(service), formEntity(content), handler);
	}

	public static void postAsync(RequestParams params, ServiceInterface service, AsyncHttpResponseHandler handler) {
		send(buildUrl(service), params.getEntity(), handler);
	}

	public static void postAsyncWithParams(Map<String, Object> params, ServiceInterface service, AsyncHttpResponseHandler handler) {
		postAsync(RequestEncoder.encode(service, params), service, handler);
	}

	/** 服务器地址只来自设置 baseUrl，不另换主机 */
	public static void postAsyncWithHostSwitch(String content, ServiceInterface service, AsyncHttpResponseHandler handler) {
		postAsync(content, service, handler);
	}

	// ---------------------------------------------------------------- 同步 POST（返回响应内容，失败为 null）

	private static String sendSync(String url, HttpEntity entity) {
		SyncResult result = new SyncResult();
		newSyncClient().post(null, url, entity, null, result);
		return result.content;
	}

	public static String postSync(String content, ServiceInterface service) {
		return sendSync(buildUrl(service), formEntity(content));
	}

	public static String postSync(RequestParams params, ServiceInterface service) {
		return sendSync(buildUrl(service), params.getEntity());
	}

	// ---------------------------------------------------------------- GET（表单字段放在地址的查询串里）

	private static String withQuery(ServiceInterface service, String content) {
		String url = buildUrl(service);
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + content;
	}

	public static void getAsync(String content, ServiceInterface service, AsyncHttpResponseHandler handler) {
		client.get(withQuery(service, content), handler != null ? handler : new AsyncHttpResponseHandler());
	}

	public static String getSync(String content, ServiceInterface service) {
		SyncResult result = new SyncResult();
		newSyncClient().get(withQuery(service, content), result);
		return result.content;
	}

	// ---------------------------------------------------------------- OkGo（StringCallback）

	public static void postWithCallback(Map<String, Object> params, ServiceInterface service, int tag, StringCallback callback) {
		HttpParams httpParams = RequestEncoder.buildHttpParams(service, params);
		HttpManager.postAsync(buildUrl(service), httpParams, tag, callback);
	}

	public static void uploadFiles(Map<String, Object> params, LinkedHashMap<String, String> files, boolean isCompress,
			ServiceInterface service, int tag, StringCallback callback) {
		Map<String, String> fields = RequestEncoder.buildParamMap(service, params);
		HttpManager.uploadFiles(appContext, buildUrl(service), fields, files, isCompress, tag, callback);
	}

	// ----------------------------------------------------------------

	private static HttpEntity formEntity(String content) {
		try {
			StringEntity entity = new StringEntity(content == null ? "" : content, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			return entity;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SyncHttpClient newSyncClient() {
		return new SyncHttpClient() {
			@Override
			public String onRequestFailed(Throwable error, String content) {
				return null;
			}
		};
	}

	/** 在调用线程里直接收下结果（不经 Handler 投递），供同步请求读取 */
	private static class SyncResult extends AsyncHttpResponseHandler {
		String content;

		@Override
		protected void sendMessage(Message msg) {
			handleMessage(msg);
		}

		@Override
		public void onSuccess(String content) {
			this.content = content;
		}
	}
}
