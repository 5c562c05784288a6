/*
 * Serializable ad record with public fields for id, sort order, title, URL, type, image and file,
 * share data, store details and flags.
 */
package com.calmevio.putianapp.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdBO extends BaseBO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 广告id
     */
    public int ad_id;
    public int sort;
    /**
     * 广告标题
     */
    public String title;
    /**
     * 广告链接地址
     */
    public String url;

    /**
     * 广告类型
     */
    public int type;
    public File file;
    public int thumb_id;


    public String link_title;
    public int relation_id;



    /**
     * 图片url
     */

    public String thumb_img;
    /**
     * 分享文字
     */
    public String share_text;
    public String share_img;
    /**
     * 店铺名称
     */
    public String store_name;
    /**
     * 商品分组名称
     */
    public String group_name;
    /**
     * 店铺是否有优惠券
     */
    public int is_had_discount;
    /**
     * 店铺是否有精选商品
     */
    public int is_had_good;
    /**
     * 浏览量
     */
    public String view_num;
    /**
     * 广告信息
     */
    public AdBO adInfo;

    /**
     * pics and adInfo are themselves AdBO, so one ad can nest others; pics starts empty while
     * adInfo stays null until assigned.
     */
    public List<AdBO> pics = new ArrayList<AdBO>();
}
