// Stand-in for PLShortVideo's PLShortVideoUploader (not served): posts the file as a form upload (fields
// token, key, file, the file named by its key) with okhttp3 to the setting's upload URL, reports progress, and hands the server's JSON
// reply to the result listener; callbacks run on the main thread.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class PLShortVideoUploader {
	private final PLUploadSetting setting;
	private final Handler main = new Handler(Looper.getMainLooper());
	private PLUploadProgressListener progressListener;
	private PLUploadResultListener resultListener;

	public PLShortVideoUploader(Context context, PLUploadSetting setting) {
		this.setting = setting;
	}

	public void setUploadProgressListener(PLUploadProgressListener listener) {
		this.progressListener = listener;
	}

	public void setUploadResultListener(PLUploadResultListener listener) {
		this.resultListener = listener;
	}

	public void startUpload(final String filePath, final String key, final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(filePath, key, token);
			}
		}, "PLShortVideoUploader").start();
	}

	private void upload(String filePath, final String key, String token) {
		if (setting.uploadUrl == null) {
			failed(-1, "no upload URL set");
			return;
		}
		final File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			failed(-2, "file not found: " + filePath);
			return;
		}
		RequestBody fileBody = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/octet-stream");
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				long total = file.length();
				long sent = 0;
				Source source = Okio.source(file);
				try {
					Buffer buffer = new Buffer();
					long read;
					while ((read = source.read(buffer, 64 * 1024)) != -1) {
						sink.write(buffer, read);
						sent += read;
						progress(key, total == 0 ? 1.0 : (double) sent / total);
					}
				} finally {
					source.close();
				}
			}
		};
		MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("token", token == null ? "" : token);
		if (key != null) {
			form.addFormDataPart("key", key);
		}
		form.addFormDataPart("file", key != null ? key : file.getName(), fileBody);
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
		try {
			Response response = client.newCall(new Request.Builder().url(setting.uploadUrl).post(form.build()).build()).execute();
			String body = response.body() != null ? response.body().string() : "";
			if (!response.isSuccessful()) {
				failed(response.code(), body);
				return;
			}
			final JSONObject json = new JSONObject(body);
			main.post(new Runnable() {
				@Override
				public void run() {
					if (resultListener != null) {
						resultListener.onUploadVideoSuccess(json);
					}
				}
			});
		} catch (Exception e) {
			failed(-3, String.valueOf(e.getMessage()));
		}
	}

	private void progress(final String key, final double percent) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (progressListener != null) {
					progressListener.onUploadProgress(key, percent);
				}
			}
		});
	}

	private void failed(final int code, final String error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (resultListener != null) {
					resultListener.onUploadVideoFailed(code, error);
				}
			}
		});
	}
}
