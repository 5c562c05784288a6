/*
 * Shared constants: short parameter keys for tracking reports and the reporting and ad endpoint
 * strings. It also holds ad data and playback status codes kept as strings, the network-type codes
 * DeviceInfo.getNetType returns, and the negative status ParseDataListener reports for a failed
 * JSON parse.
 */
package com.youku.cloud.utils;

/**
 * 这里定义SDK中用到的url地址常量、埋点常量。
 *
 */

public class HttpConstant {

    //埋点代码定义
    public static final String P = "p";//播放类型，文字或者视频
    public static final String VC = "vc";//视频编号
    public static final String AW = "aw";//广告位宽度
    public static final String AG = "ag";//广告所在素材位次
    public static final String BD = "bd";//设备品牌
    public static final String NET = "net";//网络类型
    public static final String DVW = "dvw";//设备宽
    public static final String DVH = "dvh";//设备高
    public static final String BT = "bt";//设备类型,pad还是phone
    public static final String MDL = "mdl";//设备型号
    public static final String AVS = "avs";//app版本
    public static final String OSV = "osv";//系统版本
    public static final String IM = "im";//是否是横竖屏播放
    public static final String MAC = "mac";//手机mac地址
    public static final String IP = "ip";//手机ip地址
    public static final String LOT = "lot";//经度
    public static final String LAT = "lat";//纬度
    public static final String SEX = "sex";
    public static final String REQID = "reqid";//唯一id，会存到本地
    public static final String UTDID = "utdid";
    public static final String SITE = "site";//视频类型，优酷视频为34
    public static final String OS = "os";//操作系统
    public static final String OUID = "ouid";
    public static final String SVER = "sver";//sdk的版本值
    public static final String PID = "pid";//appid的id值
    public static final String DPRM = "dprm";//dpi标识
    public static final String AID = "aid";//广告来源 0：cupid；1：优酷
    public static final String ISP = "isp";//运营商标识
    public static final String ADEXT = "adext";//广告辅助数据
    public static final String ATM_MONITOR = "http://count.atm.example/mlog";
    public static final String ATM_PRE = "val.atm.example";
    /**
     * These status codes are strings, so compare them with equals; data outcomes use the 200 range
     * and playback outcomes the 300 range.
     */
    public static final String AD_DATA_FAILED = "202";
    public static final String AD_DATA_SUCCESS = "200";
    public static final String AD_DATA_TIMEOUT = "204";
    public static final String AD_PLAY_FAILED = "301";
    public static final String AD_PLAY_SUCCESS = "300";
    public static final String AD_URL = "http://203.0.113.1/m";

    /**
     * Mobile codes are the generation times ten, 2G as 20 through 4G as 40, while Wi-Fi is 1000
     * and 0 means unknown or unclassified.
     */
    public static final int NETWORK_UNKNOW=0;
    public static final int NETWORK_2G=20;
    public static final int NETWORK_3G=30;
    public static final int NETWORK_4G=40;
    public static final int NETWORK_WIFI = 1000;

    /**
     * Negative, so when passed as the statusCode of onFailure it can't be confused with an HTTP
     * status, which is always positive.
     */
    public static final int JsonParseError = -1;
    public static final int JsonDataError = -2;

}
