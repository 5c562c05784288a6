/*
 * Builds signed query URLs for three requests: log transfer, configuration and A/B test. Each one
 * reads the app key, channel, app version, platform and device id from AppInfoUtil and DeviceUtil,
 * and takes the current time in milliseconds. It joins these with fixed literals and hashes the
 * result with MD5. The authenticator from UTDC.getRequestAuthentication() then signs that hash,
 * and the signature goes into the query. Transfer and A/B test URLs share _wrapUrl, while the
 * configuration URL uses its own field order and parameter names.
 */
package com.alibaba.mtl.log.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mtl.log.UTDC;
import com.alibaba.mtl.log.config.Config;
import com.alibaba.mtl.log.model.LogField;
import com.alibaba.mtl.log.sign.BaseRequestAuth;
import com.alibaba.mtl.log.sign.IRequestAuth;
import com.alibaba.mtl.log.sign.SecurityRequestAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlWrapper {
	public static final String FIELD_UTDID = "utdid";
	public static final String FIELD_T = "t";
	public static final String FIELD_PLATFORM = "platform";
	public static final String FIELD_APPVERSION = "app_version";
	public static final String FIELD_CHANNEL = "channel";
	public static final String FIELD_APPKEY = "appkey";
	public static final String FIELD_SDK_VERSION = "sdk_version";
	public static final String FIELD_V = "v";
	private static final String TAG = UrlWrapper.class.getSimpleName();

	/**
	 * Ties the signature to the uploaded content by passing a digest string to _wrapUrl as extrap.
	 * For files "x" and "y" in sorted order, the string is "x" + md5hex(x bytes) + "y" + md5hex(y
	 * bytes).
	 */
	public static String getSignedTransferUrl(String url,
			Map<String, Object> unUsedLogMap, Map<String, Object> logsMap) throws Exception {
		
		String logFileSignedFlags = "";
		
		// With a null or empty map the digest stays "", so the signature covers only the common
		// fields.
		if (logsMap != null && logsMap.size() > 0) {
			Set<String> keys = logsMap.keySet();
			String[] fileNames = new String[keys.size()];
			keys.toArray(fileNames);

			fileNames = KeyArraySorter.getInstance().sortResourcesList(
					fileNames, true);

			for (String filename : fileNames) {
				// Every value must be a byte[], or this cast throws ClassCastException.
				byte[] fileBytes = (byte[]) logsMap.get(filename);
				logFileSignedFlags = logFileSignedFlags + filename
						+ MD5Utils.getMd5Hex(fileBytes);
			}
		}

		String wrappedUrl = null;
		try {
			wrappedUrl =  _wrapUrl(url, null, null,logFileSignedFlags);
		} catch (Throwable e1) {
			// Any Throwable from the first attempt causes a retry against Config.G_TRANSFER_URL,
			// and a second failure propagates to the caller.
			wrappedUrl =  _wrapUrl(Config.G_TRANSFER_URL, null, null,logFileSignedFlags);
		}
		
		String debugKey = Config.mDebugKey;
		// The debug key is appended after the signature is computed, so it is not covered by it.
		if(!TextUtils.isEmpty(debugKey)){
			wrappedUrl = wrappedUrl+"&dk="+URLEncoder.encode(debugKey, "UTF-8");
		}
		
		return wrappedUrl;
	}

	public static String getSignedConfigurationUrl(String baseUrl,
			Map<String, Object> constStrMap, Map<String, Object> unUseMap)
			throws Exception {

		// Using an empty map makes both get calls below return null, which concatenation turns
		// into the text "null" in both the hash and the query.
		if (constStrMap == null) {
			constStrMap = new HashMap<String, Object>();
		}
		
		
		Context context = UTDC.getContext();
		String appkey = AppInfoUtil.getAppkey();
		String channelId = AppInfoUtil.getChannel();
		channelId = (channelId == null) ? "" : channelId;
		String appVersion = (String) DeviceUtil.getDeviceInfo(context).get(LogField.APPVERSION.toString());
		String platform = (String) DeviceUtil.getDeviceInfo(context).get(LogField.OS.toString());
		String utdid = (String) DeviceUtil.getDeviceInfo(context).get(LogField.UTDID.toString());
		String t = String.valueOf(System.currentTimeMillis());

		IRequestAuth requestAuthentication = UTDC.getRequestAuthentication();
		String isSecurity = "0";
		// Only a SecurityRequestAuth authenticator sets is=1, and this value is part of the hashed
		// string.
		if (requestAuthentication instanceof SecurityRequestAuth) {
			isSecurity = "1";
		}
		
		String signStr = MD5Utils.getMd5Hex((appkey + appVersion + channelId
				+ platform + utdid + "2.6.0_for_bc" + t + isSecurity
				+ constStrMap.get("_b01n15") + constStrMap.get("_b01na")).getBytes());
		String signed = requestAuthentication.getSign(signStr);
		
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append("?").append("ak").append("=").append(appkey);
		sb.append("&").append("av").append("=").append(appVersion);
		// Only the channel is URL-encoded here, and the other values are appended as they are.
		sb.append("&").append("c").append("=").append(URLEncoder.encode(channelId));
		sb.append("&").append("d").append("=").append(utdid);
		sb.append("&").append("sv").append("=").append("2.6.0_for_bc");
		sb.append("&").append("t").append("=").append(t);
		sb.append("&").append("is").append("=").append(isSecurity);
		sb.append("&").append("_b01n15").append("=").append(constStrMap.get("_b01n15"));
		sb.append("&").append("_b01na").append("=").append(constStrMap.get("_b01na"));
		sb.append("&").append("s").append("=").append(signed);
		
		return sb.toString();
	}
	
	/**
	 * Returns null when a non-empty config map has no logid, so callers must handle null. For
	 * logid "42" the URL begins with "prefix?logid=42&ak=", and "42" is also part of the signed
	 * string.
	 */
	public static String getSignedABTestUrl(String url_prefix, 
			Map<String,Object> directConfigMap, Map<String,Object> flowPolicyMap) throws Exception {
		String configVersions = "";
		String logid = "";
		if(directConfigMap != null && directConfigMap.size() > 0){
			logid = (String)directConfigMap.get("logid");
			if(TextUtils.isEmpty(logid)){
				Logger.d(TAG, "getSignedABTestUrl logid is null,return abtest!");
				return null;
			}
			configVersions = "logid=" + logid;
		}
		return _wrapUrl(url_prefix,configVersions,logid,"");
	}

	/**
	 * Returns the Base64 form of the MD5 of the user nick's UTF-8 bytes. It returns "" for a null
	 * nick, an empty digest or an encoding failure.
	 */
	private static String _getDebugIDValue() {
		String id = AppInfoUtil.getLongLoginUsernick();
		if (id == null) {
			return "";
		}
		try {
			byte[] bytes = MD5Utils.getMd5(id.getBytes("UTF-8"));
			if (bytes != null && bytes.length > 0) {
				return Base64.encodeToString(bytes, 2);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String _wrapUrl(String baseUrl, String configVersions, String logid, String extrap)
			throws Exception {

		Context context = UTDC.getContext();
		String appkey = AppInfoUtil.getAppkey();
		String channelId = AppInfoUtil.getChannel();
		channelId = (channelId == null) ? "" : channelId;
		String appVersion = (String) DeviceUtil.getDeviceInfo( context).get(LogField.APPVERSION.toString());
		String platform = (String) DeviceUtil.getDeviceInfo( context).get(LogField.OS.toString());
		String utdid = (String) DeviceUtil.getDeviceInfo( context).get(LogField.UTDID.toString());
		String memtick = String.valueOf(System.currentTimeMillis());

		// Three cases: SecurityRequestAuth gives is=1 and k=0, BaseRequestAuth gives is=0 with k
		// taken from isEncode(), and any other authenticator gives both as 0.
		String isEncode = "0";
		String isSecurity = "0";
		IRequestAuth requestAuthentication = UTDC.getRequestAuthentication();
		if (requestAuthentication instanceof SecurityRequestAuth) {
			isSecurity = "1";
			isEncode = "0";
		} else if(requestAuthentication instanceof BaseRequestAuth){
			BaseRequestAuth baseRequestAuth = (BaseRequestAuth)requestAuthentication;
			isEncode = baseRequestAuth.isEncode()?"1":"0";
		}else{
			isSecurity = "0";
			isEncode = "0";
		}

		// MD5 of the request parameters, then signed by the request authenticator
		String signStr = appkey + channelId + appVersion + platform
				+ "2.6.0_for_bc" + utdid + memtick + "3.0" + isSecurity + (logid == null ? "":logid) + (extrap == null ? "":extrap);
		// getBytes() here uses the platform default charset, not UTF-8.
		signStr = MD5Utils.getMd5Hex(signStr.getBytes());
		String signed = requestAuthentication.getSign(signStr);

		// The config prefix gets a trailing "&" only when it is non-empty, and u is always empty.
		// The sv, p, t, is and k values are inserted without encoding.
		return String.format(
				"%s?%sak=%s&av=%s&c=%s&v=%s&s=%s&d=%s&sv=%s&p=%s&t=%s&u=%s&is=%s&k=%s", baseUrl,
				TextUtils.isEmpty(configVersions)?"":(configVersions +"&"),
				_getEncoded(appkey), _getEncoded(appVersion),
				_getEncoded(channelId), _getEncoded("3.0"),
				_getEncoded(signed), _getEncoded(utdid), "2.6.0_for_bc",
				platform, memtick, "", isSecurity, isEncode);
	}

	/**
	 * Turns null into "" and URL-encodes everything else as UTF-8. If that encoding fails, the
	 * input is returned unchanged.
	 */
	private static String _getEncoded(String sourceString) {
		if (sourceString == null) {
			sourceString = "";
		} else {
			try {
				sourceString = URLEncoder.encode(sourceString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sourceString;
	}
}
