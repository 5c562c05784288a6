/*
 * Builds the signed request payload for server calls and decodes escaped responses. Each builder
 * fills the same three fields. input is the caller's map as JSON, byte-encoded and then
 * URL-encoded. behavior holds device and session data, encoded the same way. md5code comes from
 * Md5Util.md5Concat over SIGN_SECRET and the raw JSON of both maps. Before building, prepareParams
 * sets the query string on the service object and, for two services, adds uid and imei to the
 * caller's map, so it changes its arguments. buildParamMap skips that step unless reached through
 * encode.
 */
package com.calmevio.putianapp.util;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lzy.okgo.model.HttpParams;
import com.calmevio.putianapp.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * http请求构造参数工厂类
 */

public class RequestEncoder {
	
	public final static String KEY_INPUT = "input";
	public final static String KEY_BEHAVIOR = "behavior";
	public final static String KEY_MD5CODE = "md5code";
	/**
	 * Passed as the first part of every md5code and never sent as a field itself.
	 */
	public final static String SIGN_SECRET = "YOUR_SIGN_SECRET";
	
	/**
	 * Returns the fields as loopj RequestParams; prepareParams runs first so any uid and imei it
	 * adds appear in both input and the hash.
	 */
	public static RequestParams buildRequestParams(ServiceInterface service, Map<String, Object> params) {
		//追加基础参数
		prepareParams(service, params);
		
		RequestParams rp = new RequestParams();
		
		Gson gson = new Gson();
		// userId and sessionKey are added only for a logged-in user with a positive id; otherwise
		// behavior holds just systemFlag "0", the device id and platform 2.
		Map<String, Object> behavior = new HashMap<String, Object>();
		behavior.put("systemFlag", "0");
		behavior.put("phoneImei", App.deviceId);
		behavior.put("platform", 2);
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			behavior.put("userId", App.currentUser.getUserId());
			behavior.put("sessionKey", App.sessionKey);
		}
		rp.put(KEY_INPUT, encodeInput(params));
		rp.put(KEY_BEHAVIOR, encodeInput(behavior));
		
		// The hash covers the plain JSON, not the encoded field values, so it must be taken after
		// the last put into either map.
		rp.put(KEY_MD5CODE, Md5Util.md5Concat(SIGN_SECRET, gson.toJson(params), gson.toJson(behavior)));
		
		return rp;
	}
	
	/**
	 * Same fields and steps as buildRequestParams, returned as OkGo HttpParams.
	 */
	public static HttpParams buildHttpParams(ServiceInterface service, Map<String, Object> params) {
		//追加基础参数
		prepareParams(service, params);
		
		HttpParams rp = new HttpParams();
		
		Gson gson = new Gson();
		Map<String, Object> behavior = new HashMap<String, Object>();
		behavior.put("systemFlag", "0");
		behavior.put("phoneImei", App.deviceId);
		behavior.put("platform", 2);
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			behavior.put("userId", App.currentUser.getUserId());
			behavior.put("sessionKey", App.sessionKey);
		}
		rp.put(KEY_INPUT, encodeInput(params));
		rp.put(KEY_BEHAVIOR, encodeInput(behavior));
		
		rp.put(KEY_MD5CODE, Md5Util.md5Concat(SIGN_SECRET, gson.toJson(params), gson.toJson(behavior)));

		return rp;
	}
	
	/**
	 * 构建参数集（不追加URI类参数）
	 */
	public static Map<String, String> buildParamMap(ServiceInterface service, Map<String, Object> params) {
		// Does not call prepareParams, so the service query string is left as it was and no uid or
		// imei is added to params.
		Map<String, String> rp = new HashMap<String, String>();
		
		Gson gson = new Gson();
		Map<String, Object> behavior = new HashMap<String, Object>();
		behavior.put("systemFlag", "0");
		behavior.put("phoneImei", App.deviceId);
		behavior.put("platform", 2);
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			behavior.put("userId", App.currentUser.getUserId());
			behavior.put("sessionKey", App.sessionKey);
		}
		rp.put(KEY_INPUT, encodeInput(params));
		rp.put(KEY_BEHAVIOR, encodeInput(behavior));
		
		rp.put(KEY_MD5CODE, Md5Util.md5Concat(SIGN_SECRET, gson.toJson(params), gson.toJson(behavior)));

		return rp;
	}
	

	/**
	 * Rebuilds the query string attached to the service object, starting from empty so services
	 * not listed below end with an empty string. Logged-out users get uid 0.
	 */
	private static void prepareParams(ServiceInterface service, Map<String, Object> params) {
		//追加URI类参数
		service.setParam("");
		// Only getCouponList and adClickStat also copy uid and imei into params, which puts them
		// into input and the hash as well.
		if (service == ServiceInterface.getCouponList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
				params.put("uid", App.currentUser.getUserId());
				params.put("imei", App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
				params.put("uid", 0);
				params.put("imei", App.deviceId);
			}
		} else if (service == ServiceInterface.getChartsList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.getActivityList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.getQuestionList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.getNewsList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.getMessageList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.getHotSuggestList) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.getStoreDesc) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("uid=").append(App.currentUser.getUserId());
				// Requires store_id in params as an Integer when a user is logged in; a missing
				// key throws on unboxing. Example: uid 15, store_id 3 gives
				// "uid=15&store_id=3&imei=" followed by the device id; store_id 0 is left out.
				int storeId = (Integer)params.get("store_id");
				if (storeId > 0) { sb.append("&store_id=").append(storeId); }
				sb.append("&imei=" + App.deviceId);
				service.setParam(sb.toString());
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.doLuckyDraw) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
			}
		} else if (service == ServiceInterface.adClickStat) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				service.setParam("uid=" + App.currentUser.getUserId() + "&imei=" + App.deviceId);
				params.put("uid", App.currentUser.getUserId());
				params.put("imei", App.deviceId);
			} else {
				service.setParam("uid=" + 0 + "&imei=" + App.deviceId);
				params.put("uid", 0);
				params.put("imei", App.deviceId);
			}
		}
	}
	
	/**
	 * 构建请求体：input、behavior、md5code 三个表单字段，写成 "k=v&k=v"（值已 URL 编码）
	 */
	public static String encode(ServiceInterface service, Map<String, Object> params) {
		// prepareParams runs here because buildParamMap does not call it; the field order follows
		// HashMap iteration, not a fixed order.
		prepareParams(service, params);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : buildParamMap(service, params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 解码服务器返回内容（返回的 JSON 中非 ASCII 字符写作 \\uXXXX）
	 */
	public static String decode(String content) {
		return decodeUnicode(content);
	}

	/**
	 * Returns "" for a null map or when URL encoding throws. The JSON bytes pass through
	 * ByteEncoder before URL encoding, so the field carries ByteEncoder's string form rather than
	 * the JSON.
	 */
	public static String encodeInput(Map<String, Object> input) {
		String result = "";
		Gson gson = new Gson();
		if (input != null) {
			try {
				result = URLEncoder.encode(ByteEncoder.encode(gson.toJson(input).getBytes()).toString(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}
	
	public static String decodeUnicode(String s) {  
		  
        // With no escape present, the only change is turning each backslash-space pair into a
        // space.
        if (s.indexOf("\\u") == -1) {  
             if (s != null) {  
                //将"\ "还原为空格  
                return s.replaceAll("\\\\ ", " ");  
            }  
        }  
        if (s == null || "".equals(s.trim())) {  
            return s;  
        }  
      
        StringBuffer sb = new StringBuffer();  
        // Text before the first escape is copied unchanged.
        if (!s.startsWith("\\u")) {  
            int i = s.indexOf("\\u");  
            sb.append(s.substring(0, i));  
            s = s.substring(i);  
        }  
        //去掉最后一个":"  
        if (s.endsWith(":")) {  
           s = s.substring(0, s.length() - 1);  
        }  
      
        s = s.trim();  
        String[] temp = s.split("\\\\u");  
        for (int j = 0; j < temp.length; j++) {  
      
            String c = temp[j].trim();  
            if (c == null || "".equals(c)) {  
                continue;  
            }  
      
            char c1 = (char) Integer.parseInt(c.substring(0, 4), 16);  
            sb.append(c1);  
      
            if (c.length() > 4) {  
                sb.append(c.substring(4));  
            }  
      
        }  
      
        return sb.toString();  
     }  
}
