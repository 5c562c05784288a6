/*
 * Serializable data holder for one store activity: store contact and location text, prices, costs
 * and purchase limits, start and end timestamps, image and review lists, and the buyer's purchase
 * counts. Most fields are private behind plain getters and setters, while buy_style, buyNum and
 * pic_list are public and are read or written directly. The three image and review lists start
 * empty, and pic_list starts null. ActivityInfoPicBO describes one picture entry and, as an inner
 * class, each instance is tied to an enclosing ActivityInfoBO.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityInfoBO extends BaseBO implements Serializable {

    /**
     * Fixed so serialized objects stay readable while the class shape is compatible; changing it
     * makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = -3272378347400682973L;

    private String shareText;
    private String storeName;
    private String storeAddr;
    /**
     * Location values are kept as strings, so callers must parse them before any numeric use.
     */
    private String storelng;
    private String storelat;
    private String storeTel;
    private String opentTime;

    /**
     * Costs and prices here mix float, int and double, so comparing or summing them needs explicit
     * conversion.
     */
    private float activity_amount_cost;
    private String storeIntro;
    private int activityGoldCost;
    private String groupbuyTitle;
    private String groupbuyDesc;       //团购描述
    private String activity_image;            //活动图片
    public int buy_style;            //活动类型

    private double activityPrice;      //活动价格
    private int activity_buy_limit;   //最大购买数量
    private long startTime;            //开始时间戳
    private long endTime;              //结束时间戳
    private int totalNum = 0;         //报名人数
    private int storeId;              //店铺ID

    private int entryFee;             //报名费
    private double Price;             //原价
    private int joinNum;              //团购数量
    private String infoDesc;          //活动介绍

    /**
     * Starting as empty lists keeps the getters from returning null unless a setter is given null;
     * the getters hand out these list objects themselves, so caller changes alter this object.
     */
    private List<ImageBO> activityImageList = new ArrayList<ImageBO>();      //活动图片
    private List<ImageBO> storeImageList = new ArrayList<ImageBO>();         //店铺图片

    private List<EvaluationBO> evaluationList = new ArrayList<EvaluationBO>();//评价

    private long countDown;//活动时限
    /**
     * These flags are ints rather than booleans, so the meaning of each value is set by the code
     * that fills them.
     */
    private int isCollocted;      //是否收藏
    private int isHadDiscount;//本店是否有优惠
    private int isHadGood;      //本店是否有团购

    private float evaluationPoint;//评分
    private int balance;//可抵扣的积分

    private int had_buy_num;    //已经购买次数
    public int buyNum;    //要购买的次数
    public List<ActivityInfoPicBO> pic_list;
    {
        // Instance initializer that runs on every construction before any constructor body, so a
        // new object starts with a purchase count of 1.
        buyNum = 1;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public int getActivityGoldCost() {
        return activityGoldCost;
    }

    public void setActivityGoldCost(int activityGoldCost) {
        this.activityGoldCost = activityGoldCost;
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

    public String getOpentTime() {
        return opentTime;
    }

    public void setOpentTime(String opentTime) {
        this.opentTime = opentTime;
    }

    /**
     * Accessors for underscore fields use camel-case names, so getActivityAmountCost reads
     * activity_amount_cost, and likewise for the buy limit, bought count and image.
     */
    public float getActivityAmountCost() {
        return activity_amount_cost;
    }

    public void setActivityAmountCost(float activity_amount_cost) {
        this.activity_amount_cost = activity_amount_cost;
    }

    public int getActivityBuyLimit() {
        return activity_buy_limit;
    }

    public void setActivityBuyLimit(int activity_buy_limit) {
        this.activity_buy_limit = activity_buy_limit;
    }

    public int getHadBuyNum() {
        return had_buy_num;
    }

    public void setHadBuyNum(int had_buy_num) {
        this.had_buy_num = had_buy_num;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getInfoDesc() {
        return infoDesc;
    }

    public void setInfoDesc(String infoDesc) {
        this.infoDesc = infoDesc;
    }

    public String getStoreIntro() {
        return storeIntro;
    }

    public void setStoreIntro(String storeIntro) {
        this.storeIntro = storeIntro;
    }

    public List<ImageBO> getStoreImageList() {
        return storeImageList;
    }

    /**
     * Stores the given list itself, not a copy; passing null makes the getter return null.
     */
    public void setStoreImageList(List<ImageBO> storeImageList) {
        this.storeImageList = storeImageList;
    }

    public List<ImageBO> getActivityImageList() {
        return activityImageList;
    }

    public void setActivityImageList(List<ImageBO> activityImageList) {
        this.activityImageList = activityImageList;
    }

    public String getGroupbuyTitle() {
        return groupbuyTitle;
    }

    public void setGroupbuyTitle(String groupbuyTitle) {
        this.groupbuyTitle = groupbuyTitle;
    }

    public String getGroupbuyDesc() {
        return groupbuyDesc;
    }

    public void setGroupbuyDesc(String groupbuyDesc) {
        this.groupbuyDesc = groupbuyDesc;
    }

    public String getActivityImage() {
        return activity_image;
    }

    public void setActivityImage(String activity_image) {
        this.activity_image = activity_image;
    }

    public int getEntryFee() {
        return entryFee;
    }

    public void setEntryFee(int entryFee) {
        this.entryFee = entryFee;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public double getPrice() {
        return Price;
    }

    /**
     * The field is capitalised Price, so no this qualifier is needed to tell it from the
     * parameter.
     */
    public void setPrice(double price) {
        Price = price;
    }

    public double getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(double activityPrice) {
        this.activityPrice = activityPrice;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public int getIsCollocted() {
        return isCollocted;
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

    public void setIsCollocted(int isCollocted) {
        this.isCollocted = isCollocted;
    }

    public List<EvaluationBO> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(List<EvaluationBO> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public float getEvaluationPoint() {
        return evaluationPoint;
    }

    public void setEvaluationPoint(float evaluationPoint) {
        this.evaluationPoint = evaluationPoint;
    }

    public long getCountDown() {
        return countDown;
    }

    public void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    public List<ActivityInfoPicBO> getPic_list() {
        return pic_list;
    }

    /**
     * Unlike the other setters it returns this, so calls can be chained.
     */
    public ActivityInfoBO setPic_list(List<ActivityInfoPicBO> pic_list) {
        this.pic_list = pic_list;
        return this;
    }

    /**
     * A non-static inner class: an instance can only be made from an ActivityInfoBO, holds a
     * reference to it, and serializing one also writes that outer object.
     */
    public class ActivityInfoPicBO implements Serializable {
        public int type;
        public String url;
        public String pic_text;
        public String cover_url;
        public String pic_url;
        public int pic_width;
        public int pic_height;
    }
}
