package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 精选商品
 */
public class ChartsProductsBO extends BaseBO {

    /**
     * The ID is fixed at 1L, so serialized field changes go unnoticed.
     */
    private static final long serialVersionUID = 1L;
    public int chart_product_id; // 精选商品id
    public int chart_id; // 精选id
    public String chart_product_title; // 精选商品标题
    public String chart_product_desc; // 精选商品描述
    public String chart_product_image; // 精选商品内容中的icon
    public String chart_product_remark; // 精选商品备注
    /**
     * Prices and the group limit are strings, while costs are numeric; parse them before
     * comparing.
     */
    public String chart_product_group_limit; // 精选商品限制等级
    public int chart_product_allowstate; // 精选商品开启状态
    public String chart_product_allowremark; // 精选商品未开启状态描述
    public int chart_product_gold_give; // 精选给定的点数
    /**
     * The cash value is a float, so very precise amounts may round.
     */
    public float chart_product_amount_cost; // 精选需要的现金价值
    public int chart_product_join; // 精选参与人数
    public int chart_product_buy_limit; // 精选最大购买数量
    /**
     * No initializer, so this is null until it is set.
     */
    public List<ImageBO> chart_product_images; // 精选商品图片

    public int chart_product_storage; // 精选商品库存
    public int chart_product_member_join; // 精选商品参与人数

    public int chart_product_gold_cost; // 精选商品所需的点数
    public String chart_product_price; // 精选商品价格
    public String chart_product_market_price; // 精选商品市场价
    /**
     * The dates are int values, so they are not millisecond time stamps, which would not fit in an
     * int.
     */
    public int chart_product_start_date; // 精选商品开始时间
    public int chart_product_end_date; // 精选商品结束时间
    public int chart_product_add_date; // 精选商品加入时间
    /**
     * The countdown is an int, and its unit is not defined here.
     */
    public int count_down;//开始倒计时
    public int click;//浏览点击量
    public int had_buy_num; //已购数量
}
