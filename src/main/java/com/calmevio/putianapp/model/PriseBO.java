/*
 * Holds the result of a prize draw as public serializable fields. It covers the prize itself, the
 * texts for the broadcast and the pop-up, a link target, ad entries and the draws left.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 奖励实体。
 */
public class PriseBO implements Serializable {
    private static final long serialVersionUID = 2970466175412939245L;
    /**
     * Public, static and not final, so the tag can be reassigned anywhere.
     */
    public static String TAG = PriseBO.class.getName();

    public String priseName;//奖励等级名称
    public String priseContent;
    public int priseType;
    public int priseTime;
    public String priseUserName;
    public String priseImageUrl;

    public String trumpet_content; // 大喇叭内容
    public String pop_title;  // 奖励提示框标题
    public String pop_img;  // 图标
    public String button_text;  //解锁抽奖次数按钮文本


    public String title;
    public String link_title;  // 连接
    public String link_url;  //连接
    public int module;  //模块
    public int relation_id;  //奖励ID

    /**
     * Kept separate from priseType, which is an int, while this field is a string.
     */
    public String priseContentTitle;//抽中的奖品type
    public int priseId;//优惠券或者活动id
    public int code; //返回码
    public String background_url;
    /**
     * Starts as an empty list, so a new instance never holds null here.
     */
    public List<AdBO> ad_info = new ArrayList<AdBO>();

    /**
     * Same name and meaning as ResultBO.restTryCount, so either result can report the draws left.
     */
    public int restTryCount;
}
