/*
 * Holds the data for one discount offer: its title, prices, description and time window, and the
 * store's name, address, phone, coordinates and images. It also carries ratings, comments, related
 * discounts and coupon purchase limits. All fields are private behind getters and setters except
 * buyNum, which is public and starts at 1. Several accessors use camelCase names for snake_case
 * fields, so setCouponAmountCost writes coupon_amount_cost and getHadBuyNum reads had_buy_num. The
 * four lists start as empty ArrayLists, and the getters return them directly.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountInfoBO extends BaseBO {
    private static final long serialVersionUID = 1L;

    private String discountTitle; // 优惠标题
    /**
     * Original and discounted prices are strings, so any comparison or arithmetic needs parsing
     * first.
     */
    private String price; // 原价
    private String coupon_image; // 卡券图片显示图
    private String discountPrice; // 优惠价
    private String opentTime; // 营业时间
    private String storeIntro; // 商铺简介

    private String shareText;
    private String discountDesc; // 优惠描述
    /**
     * The start and end times are longs, unlike the int time fields in the DiscountPraise classes,
     * so they are not limited to the int range.
     */
    private long startTime; // 活动开始时间
    private long endTime; // 活动结束时间
    /**
     * The overall score is a float, and the setter enforces no range.
     */
    private float evaluationPoint; // 总体评分
    private int downNum; // 下单人数
    private int isCollected; // 是否已收藏
    private String storeName; // 商铺名称
    private String storeAddr; // 商铺地址
    private String storeTel; // 商铺电话
    /**
     * The coordinates stay as strings and pass through their getters unchanged.
     */
    private String storelng; // 商家位置经度
    private String storelat; // 商家位置纬度
    private List<ImageBO> discountImageList = new ArrayList<ImageBO>();// 优惠图片列表
    private List<EvaluationBO> evaluationList = new ArrayList<EvaluationBO>();// 评论列表
    private List<ImageBO> storeImageList = new ArrayList<ImageBO>();// 门店图片列表
    private List<DiscountBO> discountList = new ArrayList<DiscountBO>();// 门店最新优惠列表
    private int totalNum;
    private int isHadGood;// 是否存在优质服务
    private int isHadDiscount;// 是否存在优惠活动
    private int storeId;

    private int isHshMember; // 是否商会会员,1表示是，0表示不是
    /**
     * This is a float, so an amount such as 0.1 is held only as the nearest binary value, not
     * exactly.
     */
    private float coupon_amount_cost; // 卡券实际购买所需现金
    private int coupon_buy_limit; // 卡券购买份数限制
    private int had_buy_num; // 卡券已经购买的份数(不包括已经核销的)

    /**
     * This is public, unlike every other field here, and starts at 1 so a new object stands for a
     * quantity of one.
     */
    public int buyNum = 1;

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public int getIsHshMember() {
        return isHshMember;
    }

    public void setIsHshMember(int isHshMember) {
        this.isHshMember = isHshMember;
    }

    public float getCouponAmountCost() {
        return coupon_amount_cost;
    }

    public void setCouponAmountCost(float couponAmountCost) {
        this.coupon_amount_cost = couponAmountCost;
    }

    public int getCouponBuyLimit() {
        return coupon_buy_limit;
    }

    public void setCouponBuyLimit(int couponBuyLimit) {
        this.coupon_buy_limit = couponBuyLimit;
    }

    public int getHadBuyNum() {
        return had_buy_num;
    }

    /**
     * The parameter name starts with a capital letter, but the method still sets had_buy_num.
     */
    public void setHadBuyNum(int HadBuyNum) {
        this.had_buy_num = HadBuyNum;
    }

    public String getStoreIntro() {
        return storeIntro;
    }

    public void setStoreIntro(String storeIntro) {
        this.storeIntro = storeIntro;
    }

    public int getIsHadGood() {
        return isHadGood;
    }

    public void setIsHadGood(int isHadGood) {
        this.isHadGood = isHadGood;
    }

    public int getIsHadDiscount() {
        return isHadDiscount;
    }

    public void setIsHadDiscount(int isHadDiscount) {
        this.isHadDiscount = isHadDiscount;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public int getDownNum() {
        return downNum;
    }

    public void setDownNum(int downNum) {
        this.downNum = downNum;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle;
    }

    public void setCouponImage(String coupon_image) {
        this.coupon_image = coupon_image;
    }

    public String getCouponImage() {
        return coupon_image;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddr() {
        return storeAddr;
    }

    public void setStoreAddr(String storeAddr) {
        this.storeAddr = storeAddr;
    }

    public String getStorelng() {
        return storelng;
    }

    public void setStorelng(String storelng) {
        this.storelng = storelng;
    }

    public String getStorelat() {
        return storelat;
    }

    public void setStorelat(String storelat) {
        this.storelat = storelat;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public int getIsCollected() {
        return isCollected;
    }

    /**
     * The accessor is spelled getOpentTime to match the field opentTime, and callers must use that
     * spelling.
     */
    public String getOpentTime() {
        return opentTime;
    }

    public void setOpentTime(String opentTime) {
        this.opentTime = opentTime;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    /**
     * This returns the held list itself, so adding to it changes this object's evaluations.
     */
    public List<EvaluationBO> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(List<EvaluationBO> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public List<DiscountBO> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<DiscountBO> discountList) {
        this.discountList = discountList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public List<ImageBO> getDiscountImageList() {
        return discountImageList;
    }

    /**
     * This replaces the list reference; the previous list object is left as it was.
     */
    public void setDiscountImageList(List<ImageBO> imageList) {
        this.discountImageList = imageList;
    }

    public List<ImageBO> getStoreImageList() {
        return storeImageList;
    }

    public void setStoreImageList(List<ImageBO> storeImageList) {
        this.storeImageList = storeImageList;
    }

    public float getEvaluationPoint() {
        return evaluationPoint;
    }

    public void setEvaluationPoint(float evaluationPoint) {
        this.evaluationPoint = evaluationPoint;
    }
}
