/*
 * Scrapes a product-search site's mobile pages with regular expressions to get an image id, an
 * average price and labelled detail fields, and downloads that product's image as a Bitmap or a
 * saved file. It also uploads a photo to a recognition service whose JSON reply holds a product
 * name. For books, it turns an ISBN into a subject id by following the lookup URL's redirect, then
 * loads and parses the book JSON. The static helpers keep no state between calls; only
 * fetchBookInfo uses the instance field, which holds the last parsed book.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmevio.putianapp.model.BookBO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BookFetcher {
	public static String wochachaDetailUrl = "http://m.wochacha.com/commodity/detail/id/";
	public static String doubanIsbnUrl = ApiClient.baseUrl + "/isbn/";
	public static String doubanApiUrl = ApiClient.baseUrl + "/book/";
	public static String doubanSubjectUrl = "http://book.douban.com/subject/";

	/**
	 * Last book parsed by fetchBookInfo on this instance; it stays set when a later call gets no
	 * content.
	 */
	private BookBO book;
	
	public static String fetchUrlConcat(String url, String param) {
		return AppDownloader.fetchUrl(url + param);
	}

	/**
	 * Returns an empty map if the fetch gives null or anything throws; otherwise both "pkid" and
	 * "junjia" are present, each "0" when its pattern finds no match.
	 */
	public static HashMap<String, Object> searchProduct(String q) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			String url = "http://m.wochacha.com/search/all?query=" + q;
			String response = AppDownloader.fetchUrl(url);
			
			// The lazy group stops at the first "&", so the id is the text between "pkid=" and the
			// next ampersand in the first matching image tag.
			Pattern pImg = Pattern.compile("<img src=\"/commodity/image\\?pkid=(.*?)&");
			if (response != null) {
				Matcher m = pImg.matcher(response);
				String pkid = m.find() ? m.group(1) : "0";
			
				Pattern pJunJia = Pattern.compile("<span class=\"price\">￥(.*?)</span>");
				Matcher m2 = pJunJia.matcher(response);
				String junjia = m2.find() ? m2.group(1) : "0";

				result.put("pkid", pkid);
				result.put("junjia", junjia.trim());
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Each parse method takes the text after its Chinese label up to the first "</div>" of the
	 * first match, or "0" when the label is absent; a null response throws from matcher.
	 */
	public static String parseOrigin(String response) {
		Pattern p = Pattern.compile("产地：(.*?)</div>");
		Matcher m = p.matcher(response);
		return m.find() ? m.group(1) : "0";
	}
	
	public static String parseManufacturer(String response) {
		Pattern p = Pattern.compile("厂家：(.*?)</div>");
		Matcher m = p.matcher(response);
		return m.find() ? m.group(1) : "0";	
	}
	
	public static String parseSpecification(String response) {
		Pattern p = Pattern.compile("规格：(.*?)</div>");
		Matcher m = p.matcher(response);
		return m.find() ? m.group(1) : "0";
	}
	
	public static String parseBrand(String response) {
		Pattern p = Pattern.compile("品牌：(.*?)</div>");
		Matcher m = p.matcher(response);
		return m.find() ? m.group(1) : "0";	
	}
	
	/**
	 * Same pattern as parseManufacturer, but a page without the label returns the whole input
	 * unchanged instead of "0".
	 */
	public static String parseManufacturerOrRaw(String response) {
		Pattern p = Pattern.compile("厂家：(.*?)</div>");
		Matcher m = p.matcher(response);
		return m.find() ? m.group(1) : response;	
	}
	
	/**
	 * Null on a non-200 status, on any exception (stack trace printed), or when the bytes do not
	 * decode; connect and read each time out after 6000 ms.
	 */
	public static Bitmap fetchProductImage(String pkid) {
		Bitmap bitmap = null;

		try {
			String urlStr = "http://m.wochacha.com/commodity/image?pkid=" + pkid + "&black=1";
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			if (conn.getResponseCode() == 200) {
				byte[] data = readStreamBytes(conn.getInputStream());
				bitmap = decodeBitmap(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Same request as fetchProductImage, but the bytes go to a fixed file name, so each call
	 * replaces the previous file; null when storage is unavailable or the request fails.
	 */
	public static File downloadProductImage(String pkid) {
		File f = null;
		try {
			String urlStr = "http://m.wochacha.com/commodity/image?pkid=" + pkid + "&black=1";
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			if (conn.getResponseCode() == 200) {
				byte[] data = readStreamBytes(conn.getInputStream());
				f = ImageUtil2.saveImage(data, "temp_common.jpg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
	
	/**
	 * Returns "" when the upload reply is null or empty, is not JSON, or has no "productName" key.
	 */
	public static String recognizeProductName(File file) {
		String url = "http://203.0.113.14:9090/ShopappService/Default.aspx";
		Map<String, File> params = new HashMap<String, File>();
		params.put("productPhoto", file);
		String response =  AppDownloader.uploadFiles(url, null, params);
		
		String result = "";
		if (response != null && !response.equals("")) {
			try {
				JSONObject obj = new JSONObject(response);
				String productName = obj.getString("productName");
				result = productName;
			} catch(JSONException e) {
			}
		}
		
		return result;
	}
	
	/**
	 * 将一个输入流转为字节数组
	 * 
	 * @param inputStream
	 * @return
	 */
	public static byte[] readStreamBytes(InputStream inputStream) throws Exception {
		// Reads to end of stream in 1024-byte chunks and closes the caller's stream before
		// returning.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		inputStream.close();
		return bos.toByteArray();
	}
	
	public static Bitmap decodeBitmap(byte[] data) {
		Bitmap bm = null;
		// An empty array gives null without calling the decoder; the decoder itself also returns
		// null for bytes it cannot read.
		if (data.length != 0) {
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bm;
	}

	/**
	 * Reading the input stream makes the connection follow redirects, so getURL gives the final
	 * address, whose last path segment is the id; null on any exception.
	 */
	public static String fetchDoubanSubjectId(String isbn) {
		String subjectId = null;
		try {
			URL url = new URL(doubanIsbnUrl + isbn);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			String doubanUrl = conn.getURL().toString();
			in.close();

			if (TextUtils.isEmpty(doubanUrl)) {
				return null;
			}

			int startIndex = doubanUrl.lastIndexOf("/");
			// For a trailing slash, e.g. ".../subject/123/", the segment between the last two
			// slashes is taken, giving "123"; without one, ".../subject/123" also gives "123".
			if (startIndex == (doubanUrl.length() - 1)) {
				String withoutSlash = doubanUrl.substring(0, doubanUrl.length() - 1);
				subjectId = doubanUrl.substring(withoutSlash.lastIndexOf("/") + 1, doubanUrl.length() - 1);
			} else {
				subjectId = doubanUrl.substring(startIndex + 1, doubanUrl.length());
			}
		} catch (Exception e) {
		}

		return subjectId;
	}

	/**
	 * Fetches the subject JSON, decodes it with RequestEncoder, and parses it into BookBO with
	 * Gson; a parse error returns null, while empty content returns whatever this instance parsed
	 * before.
	 */
	public BookBO fetchBookInfo(Context context, String subjectId) {
		String urlStr = doubanApiUrl + subjectId;
		com.http.HttpRequest task = com.http.HttpRequest.create(context, urlStr);

		String content = task.readString();
		if (!TextUtils.isEmpty(content)) {
			content = RequestEncoder.decode(content);
		}
		if (!TextUtils.isEmpty(content)) {
			try {
				this.book = new Gson().fromJson(content, BookBO.class);
			} catch (Exception e) {
				return null;
			}
		}
		return this.book;
	}
}
