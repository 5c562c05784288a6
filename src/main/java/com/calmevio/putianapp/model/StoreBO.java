/*
 * Describes one store with private fields, so each value is reachable only through its getter and
 * setter, and none of these checks or converts anything. Coordinates are kept as the strings
 * storelat and storelng, and the delivery price as a float. The evaluation and image lists start
 * empty and are shared by reference: getters return the stored list, and setters store the
 * caller's list without copying it.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class StoreBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	private int storeId;
	private String storeName,storelat,storelng;
	private String storeImage;
	private int isDelivery;
	/**
	 * A float holds values like 2.5 exactly but 0.1 only approximately, so sums of prices can
	 * drift. evaluationPoint, by contrast, is a String kept exactly as set.
	 */
	private float deliveryPrice;
	private String evaluationPoint,shareText;
	private int isCollected; //是否已收藏
	private int totalNum; //评价数量
	private int isHadDiscount; //是否有优惠
	private int isHadGood; //是否是必吃店
	private String storeAddr,storeTel;
	private int isOnline;
	private String deliveryDesc,opentTime,storeIntro;
	/**
	 * Both lists start empty, so a freshly built store can be read without null checks; they stay
	 * non-null only until a setter is given null.
	 */
	private List<EvaluationBO> evaluationList = new ArrayList<EvaluationBO>();
	private List<ImageBO> storeImageList = new ArrayList<ImageBO>();
	
	public String getShareText() {
		return shareText;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public List<ImageBO> getStoreImageList() {
		return storeImageList;
	}
	/**
	 * Keeps the given list itself, so the caller and this object then share one list.
	 */
	public void setStoreImageList(List<ImageBO> storeImageList) {
		this.storeImageList = storeImageList;
	}
	public String getEvaluationPoint() {
		return evaluationPoint;
	}
	public void setEvaluationPoint(String evaluationPoint) {
		this.evaluationPoint = evaluationPoint;
	}
	public int getIsCollected() {
		return isCollected;
	}
	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public int getIsHadDiscount() {
		return isHadDiscount;
	}
	public void setIsHadDiscount(int isHadDiscount) {
		this.isHadDiscount = isHadDiscount;
	}
	public int getIsHadGood() {
		return isHadGood;
	}
	public void setIsHadGood(int isHadGood) {
		this.isHadGood = isHadGood;
	}
	public String getStoreAddr() {
		return storeAddr;
	}
	public void setStoreAddr(String storeAddr) {
		this.storeAddr = storeAddr;
	}
	public String getStoreTel() {
		return storeTel;
	}
	public void setStoreTel(String storeTel) {
		this.storeTel = storeTel;
	}
	public int getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}
	public String getDeliveryDesc() {
		return deliveryDesc;
	}
	public void setDeliveryDesc(String deliveryDesc) {
		this.deliveryDesc = deliveryDesc;
	}
	public String getOpentTime() {
		return opentTime;
	}
	public void setOpentTime(String opentTime) {
		this.opentTime = opentTime;
	}
	public String getStoreIntro() {
		return storeIntro;
	}
	public void setStoreIntro(String storeIntro) {
		this.storeIntro = storeIntro;
	}
	public List<EvaluationBO> getEvaluationList() {
		return evaluationList;
	}
	public void setEvaluationList(List<EvaluationBO> evaluationList) {
		this.evaluationList = evaluationList;
	}
	public int getStoreId() {
		return storeId;
	}
	public String getStorelat() {
		return storelat;
	}
	public void setStorelat(String storelat) {
		this.storelat = storelat;
	}
	public String getStorelng() {
		return storelng;
	}
	public void setStorelng(String storelng) {
		this.storelng = storelng;
	}
	/**
	 * Like every setter here, it assigns without checks, so any int, including 0 or a negative
	 * value, is accepted as the store id.
	 */
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getStoreImage() {
		return storeImage;
	}
	public void setStoreImage(String storeImage) {
		this.storeImage = storeImage;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public int getIsDelivery() {
		return isDelivery;
	}
	public void setIsDelivery(int isDelivery) {
		this.isDelivery = isDelivery;
	}
	public float getDeliveryPrice() {
		return deliveryPrice;
	}
	public void setDeliveryPrice(float deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}
}
