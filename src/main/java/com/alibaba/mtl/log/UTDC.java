package com.alibaba.mtl.log;

import android.content.Context;

import com.alibaba.mtl.log.sign.IRequestAuth;

/**
 * Holds what the log SDK was started with: the context, the request signer, the channel and the
 * logged-in user's nick (null when nobody is logged in).
 */
public class UTDC {
	public static String channel;
	public static String userNick;

	private static Context context;
	private static IRequestAuth requestAuthentication;

	public static void init(Context ctx, IRequestAuth auth, String appChannel) {
		context = ctx == null ? null : ctx.getApplicationContext();
		requestAuthentication = auth;
		channel = appChannel;
	}

	public static Context getContext() {
		return context;
	}

	public static IRequestAuth getRequestAuthentication() {
		return requestAuthentication;
	}
}
