package com.alibaba.wireless.security;

public final class R {

	public static final class string {
		public static int app_name = com.youku.cloud.player.ui.R.string.app_name;

	}

}
