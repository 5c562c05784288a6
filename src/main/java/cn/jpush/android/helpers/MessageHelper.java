/*
 * Turns push payload JSON into message objects and hands them to content entities that parse and
 * process themselves. buildMessage reads a JSON string into a MessageData. shouldShowMessage
 * decides from its flag, its mode and the network type whether it may be shown, and
 * dispatchMessage picks an entity from the payload's child object. handleAction takes a second
 * payload form: type 1 carries its content inline, and type 2 carries a URL that
 * RedirectFetchThread fetches and feeds back into handleAction. Every key is looked up in the
 * strings table that the static initializer builds.
 */
package cn.jpush.android.helpers;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.data.ContentEntity;
import cn.jpush.android.data.MessageData;
import cn.jpush.android.data.PendingEntity;
import cn.jpush.android.data.TypeOneEntity;
import cn.jpush.android.data.TypeThreeEntity;
import cn.jpush.android.data.TypeTwoEntity;
import cn.jpush.android.data.TypeZeroEntity;
import cn.jpush.android.util.PushUtil;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.LogUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageHelper {
	/**
	 * Filled once by the static initializer and read by index everywhere below, so each index must
	 * keep the slot the initializer writes it to.
	 */
	private static final String[] strings;
	/**
	 * Created as an empty LinkedList in the same initializer step that publishes the strings
	 * table.
	 */
	private static Queue<PendingEntity> pendingQueue;

	/**
	 * Returns null instead of throwing when the text is not a JSON object and reports code 996
	 * against msgId, so callers need only a null check.
	 */
	private static JSONObject parseJson(Context ctx, String msgId,
			String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			LogUtil.exception();
			ReportHelper.report(msgId, 996, ctx);
			return null;
		}
	}

	/**
	 * Returns null for a null parent (reported with 996), for an empty key (only logged), or for a
	 * missing or JSON-null value (silent). A value that is present but is not an object throws
	 * JSONException, which is reported with 996.
	 */
	public static JSONObject getChildObject(Context context, String msgId,
			JSONObject json, String key) {
		if (json == null) {
			LogUtil.warn();
			ReportHelper.report(msgId, 996, context);
		} else if (TextUtils.isEmpty(key)) {
			LogUtil.warn();
		} else {
			try {
				if (!json.isNull(key)) {
					return json.getJSONObject(key);
				}
			} catch (JSONException e) {
				LogUtil.exception();
				ReportHelper.report(msgId, 996, context);
			}
		}
		return null;
	}

	/**
	 * Throws on a null context and returns null for empty or unparsable JSON; otherwise every
	 * field is read with a default, so missing keys never fail the build.
	 */
	public static MessageData buildMessage(Context context, String json, String origin,
			String channel, String messageId) {
		new StringBuilder(strings[11]).append(json);
		LogUtil.debug();
		MessageData message = null;
		if (context == null) {
			throw new IllegalArgumentException(strings[2]);
		} else if (TextUtils.isEmpty(json)) {
			LogUtil.error();
			ReportHelper.report(strings[18], 996, context);
			return message;
		} else {
			JSONObject parsed = parseJson(context, strings[19], json);
			if (parsed == null) {
				LogUtil.debug();
				return message;
			}
			// A non-empty id under strings[12] wins over the argument, and strings[7] is tried
			// only when both are empty. For example, argument "a" with JSON id "b" gives "b",
			// while argument "a" with no JSON id keeps "a".
			String idValue = parsed.optString(strings[12], "");
			if (!StringUtils.isEmpty(idValue)) {
				messageId = idValue;
			}
			if (StringUtils.isEmpty(messageId)) {
				messageId = parsed.optString(strings[7], "");
			}
			new StringBuilder(strings[16]).append(messageId);
			LogUtil.debug();
			// The flag counts as set only when its value is exactly 1, and an unset flag forces
			// mode 0 whatever the JSON holds.
			boolean enabled = parsed.optInt(strings[6], 0) == 1;
			int mode = enabled ? parsed.optInt(strings[10], 0) : 0;
			MessageData result = new MessageData();
			result.messageId = messageId;
			result.json = parsed;
			result.type = parsed.optInt(strings[9], 3);
			result.enabled = enabled;
			result.mode = mode;
			result.option = parsed.optInt(strings[8], 0);
			result.origin = origin;
			result.title = parsed.optString(strings[20], "");
			result.text = parsed.optString(strings[17], "");
			result.detail = parsed.optString(strings[13], "");
			result.note = parsed.optString(strings[15], "");
			result.channel = channel;
			result.extra = parsed.optString(strings[14], "");
			return result;
		}
	}

	/**
	 * Returns true for an enabled message in mode 0, or for one in mode 1 only when the network
	 * type equals strings[0] ignoring case. For example, enabled with mode 1 on a non-matching
	 * network gives false, and any other mode gives false.
	 */
	public static boolean shouldShowMessage(boolean enabled, int mode,
			Context context) {
		boolean equalsIgnoreCase = strings[0].equalsIgnoreCase(PushUtil.getNetworkType(context));
		return (enabled && mode == 0) || (enabled && mode == 1 && equalsIgnoreCase);
	}

	/**
	 * Accepts only types 3 and 4 and, within them, only content type 0; any other type or content
	 * type is reported with 996 and dropped.
	 */
	public static void dispatchMessage(Context context, MessageData message) {
		ContentEntity entity;
		LogUtil.verbose();
		if (context == null) {
			throw new IllegalArgumentException(strings[2]);
		}
		int type = message.type;
		JSONObject json = message.json;
		String messageId = message.messageId;
		if (type == 3 || type == 4) {
			JSONObject child = getChildObject(context, messageId, json,
					strings[5]);
			if (child == null) {
				LogUtil.warn();
				return;
			}
			int contentType = child.optInt(strings[1], -1);
			switch (contentType) {
			case 0:
				entity = new TypeZeroEntity();
				break;
			default:
				new StringBuilder(strings[3]).append(contentType);
				LogUtil.warn();
				ReportHelper.report(messageId, 996, context);
				return;
			}
			// Fields are copied from the message before parse, so both parse and process run with
			// them set.
			entity.messageId = messageId;
			entity.type = type;
			entity.contentType = contentType;
			entity.category = message.category;
			entity.enabled = message.enabled;
			entity.mode = message.mode;
			entity.origin = message.origin;
			entity.extra = message.extra;
			entity.option = message.option;
			// process runs only when parse returns true; a failed parse is logged but not
			// reported.
			boolean parsed = entity.parse(context, child);
			LogUtil.verbose();
			if (parsed) {
				entity.process(context);
				LogUtil.verbose();
				return;
			}
			LogUtil.warn();
			return;
		}
		new StringBuilder(strings[4]).append(type);
		LogUtil.debug();
		ReportHelper.report(messageId, 996, context);
	}

	/**
	 * Trims the input, which must match the strings[25] pattern as a whole string; null or empty
	 * input gives false before the pattern is used.
	 */
	public static boolean isValidUrl(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		str = str.trim();
		boolean matches = str.matches(strings[25]);
		if (matches) {
			return matches;
		}
		new StringBuilder(strings[26]).append(str);
		LogUtil.warn();
		return matches;
	}

	/**
	 * Type 2 hands a URL to a background fetch, and type 1 builds one of four entities from its
	 * child object. Any other type, including -1 for a missing key, ends with no entity, no report
	 * and no exception.
	 */
	public static void handleAction(Context context, String jsonStr) {
		JSONObject childObject;
		ContentEntity entity;
		new StringBuilder(strings[22]).append(jsonStr);
		LogUtil.verbose();
		if (context == null) {
			throw new IllegalArgumentException(strings[2]);
		} else if (TextUtils.isEmpty(jsonStr)) {
			LogUtil.error();
		} else {
			JSONObject json = parseJson(context, strings[18], jsonStr);
			if (json != null) {
				String messageId = json.optString(strings[12], "");
				if (StringUtils.isEmpty(messageId)) {
					messageId = json.optString(strings[7], "");
				}
				int type = json.optInt(strings[9], -1);
				if (type == 2) {
					// For type 2 the same key holds a plain string rather than an object, so it is
					// read with optString and trimmed.
					String url = json.optString(strings[5], "").trim();
					// A valid URL is fetched off the calling thread, and the fetched text comes
					// back into this method, so it may itself be another type 2 redirect. An
					// invalid URL is reported with 996.
					if (isValidUrl(url)) {
						new StringBuilder(strings[23]).append(url);
						LogUtil.verbose();
						if (context == null) {
							throw new IllegalArgumentException(strings[2]);
						}
						// Fetches the actual content from the given address in the background
						new RedirectFetchThread(url, context, messageId).start();
						return;
					}
					new StringBuilder(strings[21]).append(url);
					LogUtil.debug();
					ReportHelper.report(messageId, 996, context);
					return;
				}
				if (type == 1) {
					childObject = getChildObject(context, messageId, json,
							strings[5]);
				} else {
					childObject = null;
				}
				if (childObject != null) {
					// Content types 0 to 3 each get their own entity class; any other value,
					// including -1 for a missing key, is reported with 996.
					int contentType = childObject.optInt(strings[1], -1);
					switch (contentType) {
					case 0:
						entity = new TypeZeroEntity();
						break;
					case 1:
						entity = new TypeOneEntity();
						break;
					case 2:
						entity = new TypeTwoEntity();
						break;
					case 3:
						entity = new TypeThreeEntity();
						break;
					default:
						new StringBuilder(strings[24]).append(
								contentType);
						LogUtil.warn();
						ReportHelper.report(messageId, 996, context);
						return;
					}
					// Unlike dispatchMessage, parse runs here before messageId, type and
					// contentType are set; process still sees all three.
					boolean parsed = entity.parse(context, childObject);
					LogUtil.verbose();
					entity.messageId = messageId;
					entity.type = type;
					entity.contentType = contentType;
					if (parsed) {
						entity.process(context);
						LogUtil.verbose();
						return;
					}
					LogUtil.warn();
				}
			}
		}
	}

	// Decodes the string table
	static {
		// Each outer pass XORs every character of the current string with one of five keys chosen
		// by its position modulo 5. It then interns the result, stores it at index, and lets the
		// state switch move on to the next of the 27 slots.
		String[] strArr = new String[27];
		int index = 0;
		String str = "";
		int state = -1;
		outer: while (true) {
			char[] chars = str.toCharArray();
			int length = chars.length;
			int pos = 0;
			int phase = length > 1 ? 1 : 0;
			while (true) {
				if (phase == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (keyPos % 5) {
						case 0:
							key = 15;
							break;
						case 1:
							key = 120;
							break;
						case 2:
							key = 105;
							break;
						case 3:
							key = 121;
							break;
						default:
							key = 45;
							break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					phase = 1;
					continue;
				}
				if (length <= pos) {
					str = new String(chars).intern();
					// State -1 fills slot 0, and each state n from 0 to 24 fills slot n+1 and
					// moves to state n+1. State 25 fills slot 26, publishes strArr and ends the
					// loop.
					switch (state) {
					case 0:
						strArr[index] = str;
						state = 1;
						str = "";
						index = 2;
						continue outer;
					case 1:
						strArr[index] = str;
						state = 2;
						str = "";
						index = 3;
						continue outer;
					case 2:
						strArr[index] = str;
						state = 3;
						str = "";
						index = 4;
						continue outer;
					case 3:
						strArr[index] = str;
						state = 4;
						str = "";
						index = 5;
						continue outer;
					case 4:
						strArr[index] = str;
						state = 5;
						str = "";
						index = 6;
						continue outer;
					case 5:
						strArr[index] = str;
						state = 6;
						str = "";
						index = 7;
						continue outer;
					case 6:
						strArr[index] = str;
						state = 7;
						str = "";
						index = 8;
						continue outer;
					case 7:
						strArr[index] = str;
						state = 8;
						str = "";
						index = 9;
						continue outer;
					case 8:
						strArr[index] = str;
						state = 9;
						str = "";
						index = 10;
						continue outer;
					case 9:
						strArr[index] = str;
						state = 10;
						str = "";
						index = 11;
						continue outer;
					case 10:
						strArr[index] = str;
						state = 11;
						str = "";
						index = 12;
						continue outer;
					case 11:
						strArr[index] = str;
						state = 12;
						str = "";
						index = 13;
						continue outer;
					case 12:
						strArr[index] = str;
						state = 13;
						str = "";
						index = 14;
						continue outer;
					case 13:
						strArr[index] = str;
						state = 14;
						str = "";
						index = 15;
						continue outer;
					case 14:
						strArr[index] = str;
						state = 15;
						str = "";
						index = 16;
						continue outer;
					case 15:
						strArr[index] = str;
						state = 16;
						str = "";
						index = 17;
						continue outer;
					case 16:
						strArr[index] = str;
						state = 17;
						str = "";
						index = 18;
						continue outer;
					case 17:
						strArr[index] = str;
						state = 18;
						str = "";
						index = 19;
						continue outer;
					case 18:
						strArr[index] = str;
						state = 19;
						str = "";
						index = 20;
						continue outer;
					case 19:
						strArr[index] = str;
						state = 20;
						str = "";
						index = 21;
						continue outer;
					case 20:
						strArr[index] = str;
						state = 21;
						str = "";
						index = 22;
						continue outer;
					case 21:
						strArr[index] = str;
						state = 22;
						str = "";
						index = 23;
						continue outer;
					case 22:
						strArr[index] = str;
						state = 23;
						str = "";
						index = 24;
						continue outer;
					case 23:
						strArr[index] = str;
						state = 24;
						str = "";
						index = 25;
						continue outer;
					case 24:
						strArr[index] = str;
						state = 25;
						str = "";
						index = 26;
						continue outer;
					case 25:
						strArr[index] = str;
						strings = strArr;
						pendingQueue = new LinkedList<>();
						break outer;
					default:
						strArr[index] = str;
						state = 0;
						str = "";
						index = 1;
						continue outer;
					}
				}
				phase = 0;
			}
		}
	}
}
