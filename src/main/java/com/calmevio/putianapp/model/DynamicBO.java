/*
 * Holds one feed post as a plain Serializable bean: a numeric type code, text, a linked record id,
 * images, likes, comments, publish time, author and follow state. Each private field has a getter
 * and setter pair that stores and returns the value unchanged. The three lists are not initialised
 * here, so getPhotoUrl, getGoodList and getCommentsList return null until a setter fills them. The
 * public view field lets list code attach an Android layout to the post object.
 */
package com.calmevio.putianapp.model;

import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

public class DynamicBO implements Serializable{
	/**
	 * A fixed value lets instances written by Java serialization be read back; changing it makes
	 * earlier serialized posts fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 4596542844805836746L;
	private int isHadGood;
	private int isHadDiscount;
	/**
	 * type：0文章，1团购，2优惠券， 3谁抢了, 4优惠买单, 5心情故事, 6周边故事, 7寻亲故事, , 8读心故事, 9开心故事, 10暖心故事, 11伤心故事, 12冒泡,13答题, 14视频, 15签到, 16寻亲,17游戏',
	 */
	private int type;
	/**
	 * 发表的内容
	 */
	private String content;
	/**
	 * 关联解锁的优惠券id,文章id，团购id,优惠买单id
	 */
	private int relationId;
	/**
	 * 发布动态的图片
	 */
	private List<ImageBO> photoUrl;
	/**
	 * 好友赞表
	 */
	private List<GoodBO> goodList;
	/**
	 * 评论表
	 */
	private List<CommentBO> commentsList;
	/**
	 * 发布的时间
	 */
	private long time;
	/**
	 * Author of the post; it is null until set, so reading its members needs a null check first.
	 */
	private UserBO publishByWho;
	private int dynamicId;

	private String title;
	/**
	 * 点赞状态 1:已赞,2:未赞
	 */
	private int isSupport;
	/**
	 * type=0普通文章/type=9视频文章 显示该跳转链接
	 */
	private String url;
	/**
	 * Public, static and non-final, so setTAG changes it for every instance and every caller at
	 * once; it starts as com.calmevio.putianapp.model.DynamicBO.
	 */
	public static String TAG = DynamicBO.class.getName();
	/**
	 * 是否关注 0未关注 1已关注
	 */
	private int is_fans;
	/**
	 * 用户粉丝头衔
	 */
	private String fans_pic;
	/**
	 * view
	 */
	public transient LinearLayout view;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	/**
	 * Returns the list itself, not a copy, so a caller that adds or removes photos changes this
	 * post.
	 */
	public List<ImageBO> getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(List<ImageBO> photoUrl) {
		this.photoUrl = photoUrl;
	}

	public List<GoodBO> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<GoodBO> goodList) {
		this.goodList = goodList;
	}

	public List<CommentBO> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<CommentBO> commentsList) {
		this.commentsList = commentsList;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public UserBO getPublishByWho() {
		return publishByWho;
	}

	public void setPublishByWho(UserBO publishByWho) {
		this.publishByWho = publishByWho;
	}

	public int getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(int dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static String getTAG() {
		return TAG;
	}

	public static void setTAG(String tAG) {
		TAG = tAG;
	}

	public int getIs_fans() {
		return is_fans;
	}

	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}

	public String getFans_pic() {
		return fans_pic;
	}

	public void setFans_pic(String fans_pic) {
		this.fans_pic = fans_pic;
	}

	/**
	 * The view field is an Android widget; it is transient, so neither the JSON reader nor
	 * serialization carries it.
	 */
	public LinearLayout getView() {
		return view;
	}

	public void setView(LinearLayout view) {
		this.view = view;
	}

	/**
	 * Returns the static constant, so the result is the same for every instance and needs no
	 * object state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
