package com.youku.cloud.utils;

import com.youku.cloud.module.CustomInfo;

/**
 * 客户端点播播放需要客户端自己获取vid，确认用户是否在线等，故需要客户端在获取以后再传过来
*/
public interface IPlayerCustomCallback {
    /*请求成功后返回自定义数据*/
    void onSuccess(CustomInfo info);
    /*请求失败后回调*/
    void onFailed();
}
