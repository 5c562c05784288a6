package com.youku.cloud.playercore;

/**
 * R资源管理类(目前工程直接引用库里面的资源)
 */
public final class R {       
    public static final class string {  
        public static int app_name = com.youku.cloud.player.ui.R.string.app_name;
    }
}
