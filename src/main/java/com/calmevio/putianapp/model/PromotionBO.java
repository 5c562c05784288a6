/*
 * Holds a promotion picture with its size, promotion id and store id. The picture can nest more
 * promotions of the same type.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销活动
 */
public class PromotionBO {

    public int pic_width;           //    宽度
    public String pic_url;        //    图片链接
    public int pic_height;          //    高度
    public int promotion_id;      //    促销帖id
    /**
     * Holds the same type, so one entry can carry child entries. It starts empty rather than null.
     */
    public List<PromotionBO> promotion_list = new ArrayList<>();
    public int store_id; //门店Id
}
