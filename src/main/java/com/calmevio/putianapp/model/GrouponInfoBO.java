/*
 * Holds the full detail of one group-buy offer: prices, participant counts, timing, store contact
 * and location, images, introduction sections, price tiers and reviews. Every list starts as an
 * empty ArrayList, so screens can iterate without a null check until a setter replaces one with
 * null. Each field has a getter and setter pair that store and return values unchanged. Nothing
 * here ties related fields together, such as joinNum, totalNum and balance, or startTime, endTime
 * and countDown.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class GrouponInfoBO extends BaseBO{
	/**
	 * A fixed value means adding or removing fields does not by itself break reading objects
	 * serialized earlier; added fields come back at their default values.
	 */
	private static final long serialVersionUID = 1L;
	//团购编号，团购图片，团购说明，团购价格列表,团购图文介绍,评论列表
	//开始时间,结束时间，钱，参与人数，
	private long countDown;
	/**
	 * Money is held as a double, so arithmetic on prices can show binary rounding; for example 0.1
	 * + 0.2 gives 0.30000000000000004.
	 */
	private double price;
	private int joinNum;
	//团购标题
	private String groupbuyTitle;
	//团购描述
	private String groupbuyDesc;
	//团购介绍
	private List<GrouponIntroBO> grouponIntroList = new ArrayList<GrouponIntroBO>();
	//团购的图片列表
	private List<ImageBO> groupbuyImageList = new ArrayList<ImageBO>();
	//门店的图片列表
	private List<ImageBO> storeImageList = new ArrayList<ImageBO>();
	private int isCollected;
	//团购的价格列表
	private List<GroupbuyPriceBO> groupbuyPrice = new ArrayList<GroupbuyPriceBO>();
	//评论列表
	private List<EvaluationBO> evaluationList = new ArrayList<EvaluationBO>();
	private double mPrice;
	private int storeId;
	private int totalNum;
	/**
	 * An int, unlike price and mPrice, so it holds whole units only and cannot carry a fractional
	 * amount.
	 */
	private int entryFee;
	/**
	 * Primitive float, so it reads 0.0 when never set, which cannot be told apart from a real zero
	 * score.
	 */
	private float evaluationPoint;
	//开始时间
	private long startTime;
	//结束时间
	private long endTime;
	//门店名称
	private String storeName;
	//门店地址
	private String storeAddr;
	//门店经度
	private String storelng;
	//门店纬度
	private String storelat;
	//门店电话
	private String storeTel;
	//营业时间
	private String opentTime;
	//剩余人数
	private int balance;
	//温馨提示
	private String infoDesc;
	//门店简介
	private String storeIntro;
	 
	private int isHadGood;
	private int isHadDiscount;
	
	private String shareText;
	public String getShareText() {
		return shareText;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	private int groupbuyGoldCost;	//任务币抵扣
	public int getGroupbuyGoldCost() {
		return groupbuyGoldCost;
	}
	public void setGroupbuyGoldCost(int groupbuyGoldCost) {
		this.groupbuyGoldCost = groupbuyGoldCost;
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
	/**
	 * Returns the longitude text as stored; parsing it with Double.parseDouble throws
	 * NullPointerException on null and NumberFormatException on empty text.
	 */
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
	public void setStoreImageList(List<ImageBO> storeImageList) {
		this.storeImageList = storeImageList;
	}
	public long getCountDown() {
		return countDown;
	}
	/**
	 * Stores the value as given; nothing here recomputes it from startTime or endTime, so it
	 * changes only when this setter is called again.
	 */
	public void setCountDown(long countDown) {
		this.countDown = countDown;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getJoinNum() {
		return joinNum;
	}
	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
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
	/**
	 * The m prefix makes the accessors getmPrice and setmPrice rather than getMPrice, so bean
	 * tools that derive names from accessors see the property as mPrice.
	 */
	public double getmPrice() {
		return mPrice;
	}
	public void setmPrice(double mPrice) {
		this.mPrice = mPrice;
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
	public int getIsCollected() {
		return isCollected;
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
	/**
	 * This setter sits apart from its getter, but both work on the single isCollected field.
	 */
	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}
	/**
	 * Returns the internal list itself, so adding to the result changes this offer's images.
	 */
	public List<ImageBO> getGroupbuyImageList() {
		return groupbuyImageList;
	}
	public void setGroupbuyImageList(List<ImageBO> groupbuyImageList) {
		this.groupbuyImageList = groupbuyImageList;
	}
	public List<GrouponIntroBO> getGrouponIntroList() {
		return grouponIntroList;
	}
	public void setGrouponIntroList(List<GrouponIntroBO> grouponIntroList) {
		this.grouponIntroList = grouponIntroList;
	}
	public List<EvaluationBO> getEvaluationList() {
		return evaluationList;
	}
	public void setEvaluationList(List<EvaluationBO> evaluationList) {
		this.evaluationList = evaluationList;
	}
	public List<GroupbuyPriceBO> getGroupbuyPrice() {
		return groupbuyPrice;
	}
	public void setGroupbuyPrice(List<GroupbuyPriceBO> groupbuyPrice) {
		this.groupbuyPrice = groupbuyPrice;
	}
	public float getEvaluationPoint() {
		return evaluationPoint;
	}
	public void setEvaluationPoint(float evaluationPoint) {
		this.evaluationPoint = evaluationPoint;
	}
	/**
	 * No-argument constructor; field initialisers leave each list empty, each number at zero and
	 * each string null.
	 */
	public GrouponInfoBO(){
		
	}
}
