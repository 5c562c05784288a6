/*
 * A singleton that keeps the first Context it is given, plus two static request helpers that
 * return null on failure: fetchUrl performs a GET with Apache HttpClient and returns the decoded
 * body, and uploadFiles posts name-value pairs and files as multipart/form-data and returns the
 * decoded reply. The instance methods each create an HttpLoader for APK_BASE_URL using the stored
 * context and store it in the static downloader field, so every call replaces the previous loader.
 * getInstance must be called first so that appContext is set before any instance method uses it.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.loader.HttpLoader;
import com.calmevio.putianapp.base.ContextHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppDownloader {
	/**
	 * Set only by the constructor, so the context from the first getInstance call is the one every
	 * loader uses.
	 */
	private static Context appContext;
	private static AppDownloader instance;
	public static final String AVATAR_UPLOAD_URL = "http://www.portal.example:7070/uc_server/uploadedavatar.php";
	public final static String APK_BASE_URL = "http://mobilestore.example:7070/apk/";
	/**
	 * Shared by all instance methods; each call overwrites it with a new loader.
	 */
	private static HttpLoader downloader;
	public final static String BARCODE_INFO_URL = "http://pricecompare.example/getbarcodeinfo.php";

	private AppDownloader(Context context) {

		appContext = context;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls return it
	 * and ignore their context argument.
	 */
	public static synchronized AppDownloader getInstance(Context context) {
		if (instance == null)
			instance = new AppDownloader(context);
		return instance;
	}

	public static String fetchUrl(String url) {
		// Remains null on every failure path below.
		String strRet = null;
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时时间 5秒
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		// 设置读取超时时间 10分钟
		HttpConnectionParams.setSoTimeout(httpParameters, 10 * 60 * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		HttpResponse httpResponse = null;
		// Any exception from execute, including timeouts and refused connections, ends the call
		// with null.
		try {
			httpResponse = httpClient.execute(httpGet);
		}
		catch (ClientProtocolException e1) {
			return strRet;
		}
		catch (IOException e1) {
			if (e1.getClass().equals(SocketTimeoutException.class) || e1.getClass().equals(HttpHostConnectException.class)) { // 判断为网络超时

			}
			return strRet;
		}

		if (httpResponse != null) {
			try {
				// BasicResponseHandler returns the body for statuses below 300 and throws
				// HttpResponseException otherwise, which leads to null; a returned body is then
				// decoded with RequestEncoder.
				strRet = RequestEncoder.decode(responseHandler.handleResponse(httpResponse));
				// Abort is reached only after the body has been read and decoded.
				httpGet.abort();
			}
			catch (HttpResponseException e) {
				return strRet;
			}
			catch (UnsupportedEncodingException e) {
				return strRet;
			}
			catch (IOException e) {
				return strRet;
			}
		}

		return strRet;
	}

	public static String uploadFiles(String url, List<? extends NameValuePair> paramsMap, Map<String, File> filesMap) {
		String result = null;
		StringBuilder builder = new StringBuilder();
		String BOUNDARY = UUID.randomUUID().toString();
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			// 5 s each for connecting and reading, shorter than the limits in
			// ApiHelper.postMultipart.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			// 允许输出
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 使用Post方式不能使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			// The body below is split into parts by this boundary, each part with its own headers.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			if (paramsMap != null) {
				for (NameValuePair param : paramsMap) {
					// Each pair is written as a UTF-8 text part: boundary, headers, blank line,
					// value, CRLF.
					outStream.write(("--" + BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// 发送文件数据
			if (filesMap != null) {
				// Files are written in the map's iteration order, each as its own boundary-delimited
				// part.
				for (Map.Entry<String, File> entry : filesMap.entrySet()) {
					// A null file is skipped entirely, so no empty part is written for it.
					if (entry.getValue() != null) {
						// Every file is labelled application/octet-stream, whatever its extension.
						outStream.write(("--" + BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"" + entry.getKey()
								+ "\"; filename=\"" + entry.getValue().getName() + "\"\r\n"
								+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream is = new FileInputStream(entry.getValue());
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						is.close();
						outStream.write("\r\n".getBytes("UTF-8"));
					}
				}
			}
			// The closing "--boundary--" line ends the body before the response is requested.
			outStream.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			outStream.flush();

			// Only an HTTP 200 body is read; anything else or any exception returns null.
			if (conn.getResponseCode() == 200) {
				int ch;
				InputStream is = conn.getInputStream();
				while ((ch = is.read()) != -1) {
					builder.append((char) ch);
				}
				// URL-decoding happens before RequestEncoder.decode, and URLDecoder also turns '+'
				// into a space, so "a+b%3D" reaches decode as "a b=".
				result = RequestEncoder.decode(URLDecoder.decode(builder.toString(), "utf-8"));
			}

		}
		catch (Exception e) {
		}
		return result;
	}

	public InputStream getApkStream() {
		// Builds a fresh loader for the APK base URL and returns its stream.
		downloader = HttpLoader.create(appContext, APK_BASE_URL);
		return downloader.getInputStream();
	}

	public Bitmap getApkBitmap() {
		// The loader sends this Accept-Language header with its request for the bitmap.
		BasicHeader header = new BasicHeader("Accept-Language", "zh-cn,zh;q=0.5");
		downloader = HttpLoader.createWithHeader(appContext, APK_BASE_URL, header);
		return downloader.getBitmap();
	}

	// 设置流回调后开始下载
	public void downloadApk(final ContextHandler handler) {
		downloader = HttpLoader.create(appContext, APK_BASE_URL);
		// Both stream callbacks go through handler.post rather than doing work on the calling
		// thread.
		downloader.setStreamListener(new HttpLoader.StreamListener() {
			@Override
			public void onStream(InputStream inputStream, boolean can) {
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onResponse(HttpResponse response, InputStream inputStream) {
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
		downloader.start();
	}

	// 设置文本内容回调
	public void downloadApkText(ContextHandler contextHandler) {
		// The listener is attached to a new loader that replaces the shared one.
		downloader = HttpLoader.create(appContext, APK_BASE_URL);
		downloader.setTextListener(new HttpLoader.TextListener() {
			@Override
			public void onText(final String text) {
			}
		});
	}

	// 设置图片内容回调
	public void downloadApkBitmap(ContextHandler contextHandler) {
		downloader = HttpLoader.create(appContext, APK_BASE_URL);
		downloader.setBitmapListener(new HttpLoader.BitmapListener() {
			@Override
			public void onBitmap(final Bitmap bitmap) {
			}
		});
	}
}
