/*
 * Builds a play-event session id as the MD5 hex of the compact time string, a random digit and the
 * device id, keeping the latest in playEvent_session.
 */
package com.youku.cloud.utils;

import java.util.HashMap;
import java.util.Map;

public class SessionUnitil {
	
	public static String playEvent_session;
	private static boolean isSessionCreated =false;
	public static Map<String, String> http_session = new HashMap<String, String>();
	
	public static String creatSession() {
		isSessionCreated = true;
		String time = StringUtils.getTime();
		int i = creatRandom();
		String md5 = StringUtils.md5(time + i + DeviceInfo.getGDID());
		playEvent_session = md5;
		return playEvent_session;
	}

	/**
	 * Math.random() lies in [0, 1), so the result is 0 to 9.
	 */
	public static int creatRandom() {
		int i = (int) (Math.random() * 10);
		return i;
	}

}
