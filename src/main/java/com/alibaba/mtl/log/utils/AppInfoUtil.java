package com.alibaba.mtl.log.utils;

import com.alibaba.mtl.log.UTDC;
import com.alibaba.mtl.log.sign.IRequestAuth;

/**
 * App key, channel and user nick as UTDC was given them.
 */
public class AppInfoUtil {
	public static String getAppkey() {
		IRequestAuth auth = UTDC.getRequestAuthentication();
		return auth == null ? null : auth.getAppkey();
	}

	public static String getChannel() {
		return UTDC.channel;
	}

	public static String getLongLoginUsernick() {
		return UTDC.userNick;
	}
}
