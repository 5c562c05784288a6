package com.youku.cloud.statistic;

/**
 * VV 错误码
 */
public class VVErrorCodes {

    /**
     * Success uses the HTTP-style 200 and bad requests use 400; playback failures are negative.
     */
    public static final int PLAY_SUCCESS = 200;// #播放- 成功(*)
    public static final int PLAY_ERROR_REQUEST = 400;// #播放- 请求参数错误(*)
    public static final int PLAY_ERROR_CONNECT = -100;// #播放- 源连接失败(*)
    public static final int PLAY_ERROR_CHINA = -101;// #播放- 仅限中国大陆地区播放(*)
    public static final int PLAY_ERROR_FRIEND = -102;// #播放- 仅限好友观看(*)
    public static final int PLAY_ERROR_PAY = -112;// #播放- 付费内容需要付费后才能播放(*)
    public static final int PLAY_ERROR_FORBIDDEN = -104;// #播放- 资源已禁播(*)
    public static final int PLAY_ERROR_PASSWORD_NEED = -105;// #播放- 该内容需要密码验证(*)
    public static final int PLAY_ERROR_NOTFOUND = -106;// #播放- 视频不存在(*)
    public static final int PLAY_ERROR_PASSWORD_WRONG = -107;// #播放- 视频密码错(*)
    public static final int PLAY_ERROR_NOMATCH_QUALITY = -202;// #播放- 匹配不到清晰度(*)
    /**
     * Codes near -1000 are loading, ad, request and prepare results rather than playback-source
     * errors.
     */
    public static final int PLAY_ERROR_LOADING = -996;// 载入/缓冲施加( * )
    public static final int PLAY_RETURN_AD = -995;// #广告- 商业广告还未结束(*)
    public static final int PLAY_RETURN_REQUEST = -998;// 请求错误码(*)
    public static final int PLAY_RETURN_PREPARE = -997;// #准备错误码(*)

}
