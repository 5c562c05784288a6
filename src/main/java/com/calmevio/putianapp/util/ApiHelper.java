/*
 * Static helpers that turn server JSON into objects with Gson, send form fields and files as
 * multipart/form-data over HttpURLConnection, and fire two statistics reports. Every reply text
 * passes through RequestEncoder.decode before it is used, and parseResult chains that decode into
 * fromJson. The string overload of postMultipart splits a "k=v&k=v" form into a map and hands it
 * to the map overload, which builds the body. postAdClick and postVideoPlay each put one id into a
 * map, encode it with RequestEncoder.encode together with a ServiceInterface value, and pass both
 * to ApiClient.postAsync.
 */
package com.calmevio.putianapp.util;

import android.text.TextUtils;

import com.calmevio.putianapp.model.ResultBO;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.protocol.HTTP;

public class ApiHelper {

	/**
	 * 实例化对象。解析Json返回对象
	 */
	public static <T> T fromJson(String json, Class<T> tClass) {
		// Stays null when json is empty or Gson throws; both Exception and Error are caught, so a
		// parse failure returns null instead of propagating.
		T t = null;

		Gson gson = new Gson();

		try {
			if (!TextUtils.isEmpty(json)) {
				t = gson.fromJson(json, tClass);

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}
		return t;
	}

	/** A server reply as ResultBO: decoded first; null when the reply is empty or can't be read. */
	public static ResultBO parseResult(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		// The reply is decoded with RequestEncoder before Gson sees it; fromJson then yields null
		// if the decoded text is empty or can't be parsed.
		return fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	/**
	 * 实例化对象。解析Json 数组对象
	 */
	public static <T> List<T> fromJsonList(String json, Type typeOfT) {
		// Starts as an empty list, so empty input or a parse failure returns an empty list rather
		// than null; typeOfT must describe a list type because the result is assigned to a List.
		List<T> t = new ArrayList<T>();

		Gson gson = new Gson();
		try {
			if (!TextUtils.isEmpty(json)) {
				t = gson.fromJson(json, typeOfT);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * 以multipart/form-data方式提交参数和文件，返回解码后的响应内容，失败时返回null
	 */
	public static String postMultipart(String url, Map<String, String> paramsMap, Map<String, File> filesMap) {
		String result = null;
		StringBuilder builder = new StringBuilder();
		// A random UUID serves as the boundary, so it is unlikely to occur inside field values or
		// file bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			// 10 s to connect, 20 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// 允许输出
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 使用Post方式不能使用缓存
			conn.setRequestMethod("POST");

			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");

			// The boundary in this header must match the one written before each part and in the
			// closing line.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			StringBuilder data = new StringBuilder();
			// Each field becomes one part: "--boundary", its headers, a blank line, the value,
			// then CRLF.
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					data.append("--");
					data.append(BOUNDARY);
					data.append("\r\n");
					data.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
					data.append("Content-Type: text/plain; charset=" + HTTP.UTF_8 + "\r\n");
					data.append("Content-Transfer-Encoding: 8bit" + "\r\n");
					data.append("\r\n"); // 参数头设置完以后需要两个换行，然后才是参数内容
					data.append(entry.getValue());
					data.append("\r\n");
				}
			} else {
				// With no fields, one part with an empty name and empty value is still written, so
				// the body always has a text part before any file.
				data.append("--");
				data.append(BOUNDARY);
				data.append("\r\n");
				data.append("Content-Disposition: form-data; name=\"" + "" + "\"\r\n");
				data.append("Content-Type: text/plain; charset=" + HTTP.UTF_8 + "\r\n");
				data.append("Content-Transfer-Encoding: 8bit" + "\r\n");
				data.append("\r\n"); // 参数头设置完以后需要两个换行，然后才是参数内容
				data.append("");
				data.append("\r\n");
			}

			// 发送数据
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(data.toString().getBytes());
			// 发送文件数据
			if (filesMap != null) {
				// Files go out sorted by key, whatever the map's iteration order; compareTo is
				// lexicographic, so "img10" is sent before "img2".
				List<Map.Entry<String, File>> sortedFiles = new ArrayList<Map.Entry<String, File>>(filesMap.entrySet());
				Collections.sort(sortedFiles, new Comparator<Map.Entry<String, File>>() {
					@Override
					public int compare(Map.Entry<String, File> arg0, Map.Entry<String, File> arg1) {
						return arg0.getKey().compareTo(arg1.getKey());
					}
				});
				for (Map.Entry<String, File> entry : sortedFiles) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append("--");
					sb1.append(BOUNDARY);
					sb1.append("\r\n");
					if (entry.getValue() != null) {
						sb1.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "; filename=\""
								+ entry.getValue().getName() + "\"" + "\r\n");
						// The part type is "image/" plus the file's extension, e.g. "photo.png"
						// gives image/png.
						sb1.append("Content-Type: image/"
								+ getFileExtension(entry.getValue() == null ? "" : entry.getValue().getName()) + "; charset=" + HTTP.UTF_8
								+ "\r\n");

					} else {
						// A null file still produces a part named "attachs" with an empty filename
						// and type image/jpg, but no content bytes.
						sb1.append("Content-Disposition: form-data; name=\"" + "attachs" + "\"" + "; filename=\"" + "" + "\"" + "\r\n");
						sb1.append("Content-Type: image/" + "jpg" + "; charset=" + HTTP.UTF_8 + "\r\n");
					}
					sb1.append("\r\n");
					outStream.write(sb1.toString().getBytes());

					if (entry.getValue() != null) {
						InputStream is = new FileInputStream(entry.getValue());
						// File bytes are copied in 1 KB chunks straight into the request body.
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						is.close();
					}
					outStream.write("\r\n".getBytes());
				}
			}

			// "--boundary--" marks the end of the multipart body.
			byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();
			outStream.write(endData);
			outStream.flush();

			// Only an HTTP 200 body is read, one byte per char, then decoded; any other status or
			// any exception leaves result null.
			if (conn.getResponseCode() == 200) {
				int ch;
				InputStream is = conn.getInputStream();
				while ((ch = is.read()) != -1) {
					builder.append((char) ch);
				}
				result = RequestEncoder.decode(builder.toString());
			}
		}
		catch (Exception e) {
		}
		return result;
	}

	/**
	 * 同上，参数为 RequestEncoder.encode 得到的 "k=v&k=v" 表单串
	 */
	public static String postMultipart(String url, String form, Map<String, File> filesMap) {
		// Each pair is split at its first '=', so "a=1&b=x=y&=z&c" yields a=1 and b=x=y, while
		// "=z" (empty key) and "c" (no '=') are dropped; a repeated key keeps its last value.
		Map<String, String> paramsMap = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				paramsMap.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return postMultipart(url, paramsMap, filesMap);
	}

	/**
	 * 获取扩展名
	 */
	public static String getFileExtension(String name) {
		// Returns the text after the last dot: "a.b.jpg" gives "jpg"; with no dot lastIndexOf
		// returns -1, so "README" comes back whole.
		return name.substring(name.lastIndexOf(".") + 1);
	}

	/**
	 * 广告点击记录统计到服务器端
	 * 
	 * @param adId
	 *            广告记录ID
	 */
	public static void postAdClick(int adId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("thumb_id", adId);
		// The callbacks only call the superclass, so the outcome of the report is not used.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
			}
		};
		// The same service value picks the endpoint and goes into the encoding.
		ServiceInterface service = ServiceInterface.adClickStat;
		// Params are encoded with the target service as well as the map.
		String params = RequestEncoder.encode(service, map);
		ApiClient.postAsync(params, service, handler);
	}

	/**
	 * 视频播放记录上报到服务器
	 * 
	 * @param videoId
	 *            视频ID
	 */
	public static void postVideoPlay(int videoId) {
		// Same flow as postAdClick, with the key "video_id" and the PostAddPlayNum service.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("video_id", videoId);

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
			}
		};
		ServiceInterface service = ServiceInterface.PostAddPlayNum;
		String params = RequestEncoder.encode(service, map);
		ApiClient.postAsync(params, service, handler);
	}
}
