/*
 * Holds one content item as a flat set of public fields, with groups of fields filled for
 * different uses, such as group posts, goods listings, video posts and votes. Several fields hold
 * further ShowPutianMainBO instances, singly or in lists, so one object can carry a whole tree,
 * such as a group with its posts. Every field is public, so callers can read and write directly.
 * The accessors do nothing beyond plain reads and writes, except that getType and setType work on
 * display_type. Some setters return this for chaining while others return void.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.a.a.e;

@e(a = "showputianbo")
public class ShowPutianMainBO implements Serializable{

	/**
	 * Kept fixed so that objects serialized before a compatible field change still deserialize;
	 * changing this number makes those stored objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3152916029821984110L;
	
	
	
	//地区
	public String area_name;
	//到场数
	public int be_subscribe_num;
	//是否为编辑推荐的资讯
	public boolean is_bd;
	
	/**
	 * These Strings default to null until set, so callers must handle null before using them, for
	 * example before measuring the length of content.
	 */
	public String seq,title,content,pic_url;
	public String key_name;
	/**
	 * The type field here is not what getType and setType use, since those go to display_type:
	 * after item.type = 2, getType() still returns display_type, which is 0 by default. userId has
	 * no accessor and is reachable only as a public field.
	 */
	public int userId,id,isNiming,postTime,replyCount,type;
	/**
	 * These are fifteen thumbnail slots and fifteen image message slots rather than lists, each
	 * with its own accessor pair, so code that walks them must name each one. The setters for
	 * thumbnailUrl to thumbnailUrl9 return void, while those for thumbnailUrl10 to 15 and for
	 * every imageMessage return this.
	 */
	public String userName,thumbnailUrl,thumbnailUrl2,thumbnailUrl3,thumbnailUrl4,thumbnailUrl5,
	thumbnailUrl6,thumbnailUrl7,thumbnailUrl8,thumbnailUrl9,thumbnailUrl10,thumbnailUrl11,thumbnailUrl12,
	thumbnailUrl13,thumbnailUrl14,thumbnailUrl15,imageMessage1,imageMessage2,imageMessage3,
	imageMessage4,imageMessage5,imageMessage6,imageMessage7,imageMessage8,imageMessage9,imageMessage10,imageMessage11,imageMessage12,
	imageMessage13,imageMessage14,imageMessage15;
	//用户头像
	public String userAvatar;
	public int visitNum;
	
	public String shareText;
	public int newsLabel;
	//是否被订阅了，1是，0否
	public int is_subscribe;
	
	//二手的字段
	public int supportCount;
	
	
	//发送状态
	public int sendStatus;
	
	
	//微圈
	public int post_id,post_visit,post_replies,is_support;
	/**
	 * post_pic is a single String, separate from fourPostPic and three_pics, which hold whole
	 * nested items rather than URLs.
	 */
	public String post_pic;
	
	//排序
	public int sort;
	
	/**
	 * The formatted post time is stored on its own; nothing in this class derives it from
	 * postTime, so the two agree only if the caller sets both.
	 */
	public String postTimeFormat;
	
	/**
	 * This is a boolean kept apart from the int sendStatus; no code here sets one from the other.
	 */
	public  boolean post_faild;
	
	/**
	 * The list starts empty so callers can add to it without a null check. The getter returns this
	 * same list, so changes made through it change this object. The setter replaces it by
	 * reference and accepts null.
	 */
	public List<ShowPutianMainBO> fourPostPic = new ArrayList<ShowPutianMainBO>();
	
	/**
	 * These are nested items of the same class. The same empty-list default applies here and to
	 * groupPostList, three_pics, recommend_info and member_level.
	 */
	public List<ShowPutianMainBO> list = new ArrayList<ShowPutianMainBO>();
	
	public String category_name;
	//微圈详情
	public List<ShowPutianMainBO> groupPostList = new ArrayList<ShowPutianMainBO>();
	
	/**
	 * groupInfo and group_info are two separate fields with separate accessors. Writing one
	 * through setGroupInfo leaves getGroup_info unchanged, so readers must use the field their
	 * data was put in.
	 */
	public ShowPutianMainBO groupInfo;
	
	public int group_id;
	//圈子名称
	public String group_name;
	
	/**
	 * When this object is serialized, a non-null ad_info is written with it, so its class must be
	 * serializable too, or writeObject throws NotSerializableException.
	 */
	public AdBO ad_info;
	
	public String newsTopRating;
	//置顶标签
	public int postTag;
	//评论用
	public int cid;
	//房价乐活贴id
	public int post_hot;
	
	
	//房价乐活帖属性
	public String file_size;
	/**
	 * display_type also backs getType and setType, so either of those calls changes it. height,
	 * width, duration and play_num have no accessors.
	 */
	public int height,width,display_type,duration,play_num;
	//房价乐活贴图片数组
	public List<ShowPutianMainBO> three_pics =  new ArrayList<ShowPutianMainBO>();
	
	//正在加载中字段，小视频专用
	public boolean bPlay=false,bPlayFullScreen=false;
	/**
	 * These three are ints, unlike the two boolean flags above them, so their state is whatever
	 * number callers store. None of them has an accessor.
	 */
	public int bShowUnplay,bShowPlaying,bShowPlayend;
	
	//他人帖子宝贝界面
	public int goods_area_id,goods_category,goods_expire_time,goods_market_price,
	goods_price,goods_status,is_old;
	/**
	 * goods_depreciation is a String while goods_price and goods_market_price are ints; nothing in
	 * this class computes any of them from the others.
	 */
	public String goods_depreciation,member_avatar, member_name;
	//等级
	public List<MemberLevel> member_level = new ArrayList<MemberLevel>();
	//房价用
	public List<ShowPutianMainBO> recommend_info = new ArrayList<ShowPutianMainBO>();
	
	public String remark;
	//房价乐活贴类型，1、视频；2、网页
	public int post_audio_video;
	//vrlink.get（）里面的内容
	public String link_url;
	
	//是否在圈里加精
	public int isSelect;
	
	//圈子信息
	public ShowPutianMainBO group_info;
	
	//举办时间
	public String create_time;
	
	//征集id
	public int vote_id;
	
	//编辑者编号
	public int member_id;
	
	//分享标题
	public String shareTitle;
	
	//收藏id
	public int fav_id;
	
	//图片地址
	public String img_url;
	
	//勋章图片地址
	public String medal_img_url;
	
	//视频id
	public int video_id;
	
	/**
	 * Non-static inner class, so every instance holds a reference to an enclosing
	 * ShowPutianMainBO. It is Serializable, so a non-empty member_level list can be serialized
	 * along with its enclosing instance.
	 */
	public class MemberLevel implements Serializable {
		/**
		 * This is the only field, and it holds the level as text.
		 */
		public String level;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public int getIsNiming() {
		return isNiming;
	}
	
	public void setIsNiming(int isNiming) {
		this.isNiming = isNiming;
	}

	public int getPostTime() {
		return postTime;
	}

	public void setPostTime(int postTime) {
		this.postTime = postTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl2() {
		return thumbnailUrl2;
	}

	public void setThumbnailUrl2(String thumbnailUrl2) {
		this.thumbnailUrl2 = thumbnailUrl2;
	}

	public String getThumbnailUrl3() {
		return thumbnailUrl3;
	}

	public void setThumbnailUrl3(String thumbnailUrl3) {
		this.thumbnailUrl3 = thumbnailUrl3;
	}

	public String getThumbnailUrl4() {
		return thumbnailUrl4;
	}

	public void setThumbnailUrl4(String thumbnailUrl4) {
		this.thumbnailUrl4 = thumbnailUrl4;
	}

	public String getThumbnailUrl5() {
		return thumbnailUrl5;
	}

	public void setThumbnailUrl5(String thumbnailUrl5) {
		this.thumbnailUrl5 = thumbnailUrl5;
	}

	public String getThumbnailUrl6() {
		return thumbnailUrl6;
	}

	public void setThumbnailUrl6(String thumbnailUrl6) {
		this.thumbnailUrl6 = thumbnailUrl6;
	}

	public String getThumbnailUrl7() {
		return thumbnailUrl7;
	}

	public void setThumbnailUrl7(String thumbnailUrl7) {
		this.thumbnailUrl7 = thumbnailUrl7;
	}

	public String getThumbnailUrl8() {
		return thumbnailUrl8;
	}

	public void setThumbnailUrl8(String thumbnailUrl8) {
		this.thumbnailUrl8 = thumbnailUrl8;
	}

	public String getThumbnailUrl9() {
		return thumbnailUrl9;
	}

	public void setThumbnailUrl9(String thumbnailUrl9) {
		this.thumbnailUrl9 = thumbnailUrl9;
	}

	public int getVisitNum() {
		return visitNum;
	}

	
	
	
	

	public String getImageMessage10() {
		return imageMessage10;
	}

	/**
	 * This setter, like the others that return this, can be chained, for example
	 * item.setImageMessage10(a).setImageMessage11(b); the void setters cannot be chained.
	 */
	public ShowPutianMainBO setImageMessage10(String imageMessage10) {
		this.imageMessage10 = imageMessage10;
		return this;
	}

	public String getImageMessage11() {
		return imageMessage11;
	}

	public ShowPutianMainBO setImageMessage11(String imageMessage11) {
		this.imageMessage11 = imageMessage11;
		return this;
	}

	public String getImageMessage12() {
		return imageMessage12;
	}

	public ShowPutianMainBO setImageMessage12(String imageMessage12) {
		this.imageMessage12 = imageMessage12;
		return this;
	}

	public String getImageMessage13() {
		return imageMessage13;
	}

	public ShowPutianMainBO setImageMessage13(String imageMessage13) {
		this.imageMessage13 = imageMessage13;
		return this;
	}

	public String getImageMessage14() {
		return imageMessage14;
	}

	public ShowPutianMainBO setImageMessage14(String imageMessage14) {
		this.imageMessage14 = imageMessage14;
		return this;
	}

	public String getImageMessage15() {
		return imageMessage15;
	}

	public ShowPutianMainBO setImageMessage15(String imageMessage15) {
		this.imageMessage15 = imageMessage15;
		return this;
	}

	public String getThumbnailUrl10() {
		return thumbnailUrl10;
	}

	public ShowPutianMainBO setThumbnailUrl10(String thumbnailUrl10) {
		this.thumbnailUrl10 = thumbnailUrl10;
		return this;
	}

	public String getThumbnailUrl11() {
		return thumbnailUrl11;
	}

	public ShowPutianMainBO setThumbnailUrl11(String thumbnailUrl11) {
		this.thumbnailUrl11 = thumbnailUrl11;
		return this;
	}

	public String getThumbnailUrl12() {
		return thumbnailUrl12;
	}

	public ShowPutianMainBO setThumbnailUrl12(String thumbnailUrl12) {
		this.thumbnailUrl12 = thumbnailUrl12;
		return this;
	}

	public String getThumbnailUrl13() {
		return thumbnailUrl13;
	}

	public ShowPutianMainBO setThumbnailUrl13(String thumbnailUrl13) {
		this.thumbnailUrl13 = thumbnailUrl13;
		return this;
	}

	public String getThumbnailUrl14() {
		return thumbnailUrl14;
	}

	public ShowPutianMainBO setThumbnailUrl14(String thumbnailUrl14) {
		this.thumbnailUrl14 = thumbnailUrl14;
		return this;
	}

	public String getThumbnailUrl15() {
		return thumbnailUrl15;
	}

	public ShowPutianMainBO setThumbnailUrl15(String thumbnailUrl15) {
		this.thumbnailUrl15 = thumbnailUrl15;
		return this;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getNewsLabel() {
		return newsLabel;
	}

	public void setNewsLabel(int newsLabel) {
		this.newsLabel = newsLabel;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	/**
	 * Returns display_type, not the type field.
	 */
	public int getType() {
		return display_type;
	}

	/**
	 * Writes display_type and leaves the public type field as it was.
	 */
	public void setType(int type) {
		this.display_type = type;
	}

	public String getPostTimeFormat() {
		return postTimeFormat;
	}

	public void setPostTimeFormat(String postTimeFormat) {
		this.postTimeFormat = postTimeFormat;
	}
	

	
	/**
	 * Reads the same field as is_bd() further down; setIs_bd is the only setter for that field.
	 */
	public boolean isIs_bd() {
		return is_bd;
	}

	public void setIs_bd(boolean isBd) {
		this.is_bd = isBd;
	}

	public boolean isPost_faild() {
		return post_faild;
	}

	public void setPost_faild(boolean post_faild) {
		this.post_faild = post_faild;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ShowPutianMainBO> getFourPostPic() {
		return fourPostPic;
	}

	/**
	 * Stores the caller's list as is, with no copy and no null check; passing null makes later
	 * getFourPostPic() calls return null.
	 */
	public void setFourPostPic(List<ShowPutianMainBO> fourPostPic) {
		this.fourPostPic = fourPostPic;
	}

	public String getPost_pic() {
		return post_pic;
	}

	public void setPost_pic(String post_pic) {
		this.post_pic = post_pic;
	}

	public ShowPutianMainBO getGroup_info() {
		return group_info;
	}

	public void setGroup_info(ShowPutianMainBO group_info) {
		this.group_info = group_info;
	}

	public List<ShowPutianMainBO> getList() {
		return list;
	}

	public void setList(List<ShowPutianMainBO> list) {
		this.list = list;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public ShowPutianMainBO getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(ShowPutianMainBO groupInfo) {
		this.groupInfo = groupInfo;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getPost_visit() {
		return post_visit;
	}

	public void setPost_visit(int post_visit) {
		this.post_visit = post_visit;
	}

	public int getPost_replies() {
		return post_replies;
	}

	public void setPost_replies(int post_replies) {
		this.post_replies = post_replies;
	}

	public List<ShowPutianMainBO> getGroupPostList() {
		return groupPostList;
	}

	public void setGroupPostList(List<ShowPutianMainBO> groupPostList) {
		this.groupPostList = groupPostList;
	}

	public int getPost_id() {
		return post_id;
	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public AdBO getAd_info() {
		return ad_info;
	}

	public void setAd_info(AdBO ad_info) {
		this.ad_info = ad_info;
	}

	public String getNewsTopRating() {
		return newsTopRating;
	}

	public void setNewsTopRating(String newsTopRating) {
		this.newsTopRating = newsTopRating;
	}

	public int getPostTag() {
		return postTag;
	}

	public void setPostTag(int postTag) {
		this.postTag = postTag;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getGoods_area_id() {
		return goods_area_id;
	}

	public ShowPutianMainBO setGoods_area_id(int goods_area_id) {
		this.goods_area_id = goods_area_id;
		return this;
	}

	public int getGoods_category() {
		return goods_category;
	}

	public ShowPutianMainBO setGoods_category(int goods_category) {
		this.goods_category = goods_category;
		return this;
	}

	public String getGoods_depreciation() {
		return goods_depreciation;
	}

	public ShowPutianMainBO setGoods_depreciation(String goods_depreciation) {
		this.goods_depreciation = goods_depreciation;
		return this;
	}

	public int getGoods_expire_time() {
		return goods_expire_time;
	}

	public ShowPutianMainBO setGoods_expire_time(int goods_expire_time) {
		this.goods_expire_time = goods_expire_time;
		return this;
	}

	public int getGoods_market_price() {
		return goods_market_price;
	}

	public ShowPutianMainBO setGoods_market_price(int goods_market_price) {
		this.goods_market_price = goods_market_price;
		return this;
	}

	public int getGoods_price() {
		return goods_price;
	}

	public ShowPutianMainBO setGoods_price(int goods_price) {
		this.goods_price = goods_price;
		return this;
	}

	public int getGoods_status() {
		return goods_status;
	}

	public ShowPutianMainBO setGoods_status(int goods_status) {
		this.goods_status = goods_status;
		return this;
	}

	public String getImageMessage1() {
		return imageMessage1;
	}

	public ShowPutianMainBO setImageMessage1(String imageMessage1) {
		this.imageMessage1 = imageMessage1;
		return this;
	}

	public String getImageMessage2() {
		return imageMessage2;
	}

	public ShowPutianMainBO setImageMessage2(String imageMessage2) {
		this.imageMessage2 = imageMessage2;
		return this;
	}

	public String getImageMessage3() {
		return imageMessage3;
	}

	public ShowPutianMainBO setImageMessage3(String imageMessage3) {
		this.imageMessage3 = imageMessage3;
		return this;
	}

	public String getImageMessage4() {
		return imageMessage4;
	}

	public ShowPutianMainBO setImageMessage4(String imageMessage4) {
		this.imageMessage4 = imageMessage4;
		return this;
	}

	public String getImageMessage5() {
		return imageMessage5;
	}

	public ShowPutianMainBO setImageMessage5(String imageMessage5) {
		this.imageMessage5 = imageMessage5;
		return this;
	}

	public String getImageMessage6() {
		return imageMessage6;
	}

	public ShowPutianMainBO setImageMessage6(String imageMessage6) {
		this.imageMessage6 = imageMessage6;
		return this;
	}

	public String getImageMessage7() {
		return imageMessage7;
	}

	public ShowPutianMainBO setImageMessage7(String imageMessage7) {
		this.imageMessage7 = imageMessage7;
		return this;
	}

	public String getImageMessage8() {
		return imageMessage8;
	}

	public ShowPutianMainBO setImageMessage8(String imageMessage8) {
		this.imageMessage8 = imageMessage8;
		return this;
	}

	public String getImageMessage9() {
		return imageMessage9;
	}

	public ShowPutianMainBO setImageMessage9(String imageMessage9) {
		this.imageMessage9 = imageMessage9;
		return this;
	}

	/**
	 * A second getter for is_bd, identical in result to isIs_bd.
	 */
	public boolean is_bd() {
		return is_bd;
	}

	public int getIs_old() {
		return is_old;
	}

	public ShowPutianMainBO setIs_old(int is_old) {
		this.is_old = is_old;
		return this;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public ShowPutianMainBO setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
		return this;
	}

	/**
	 * MemberLevel is not static, so a new element must be created from an existing item, as
	 * item.new MemberLevel().
	 */
	public List<MemberLevel> getMember_level() {
		return member_level;
	}

	/**
	 * Replaces the list by reference, so later changes to the caller's list show up here too.
	 */
	public ShowPutianMainBO setMember_level(List<MemberLevel> member_level) {
		this.member_level = member_level;
		return this;
	}

	public String getMember_name() {
		return member_name;
	}

	public ShowPutianMainBO setMember_name(String member_name) {
		this.member_name = member_name;
		return this;
	}

	public int getPost_audio_video() {
		return post_audio_video;
	}

	public ShowPutianMainBO setPost_audio_video(int post_audio_video) {
		this.post_audio_video = post_audio_video;
		return this;
	}

	public List<ShowPutianMainBO> getThree_pics() {
		return three_pics;
	}

	public ShowPutianMainBO setThree_pics(List<ShowPutianMainBO> three_pics) {
		this.three_pics = three_pics;
		return this;
	}

	public String getArea_name() {
		return area_name;
	}

	public ShowPutianMainBO setArea_name(String area_name) {
		this.area_name = area_name;
		return this;
	}
	
	/**
	 * Declared between the accessors, but it is an ordinary instance field that defaults to 0 like
	 * the other ints.
	 */
	public int isModify;

	public int getIsModify() {
		return isModify;
	}

	public ShowPutianMainBO setIsModify(int isModify) {
		this.isModify = isModify;
		return this;
	}

	public int getVote_id() {
		return vote_id;
	}

	public ShowPutianMainBO setVote_id(int vote_id) {
		this.vote_id = vote_id;
		return this;
	}

	/**
	 * Reads post_isanonymous, which is declared below; Java allows this because a field is in
	 * scope throughout the class body.
	 */
	public int getPost_isanonymous() {
		return post_isanonymous;
	}

	public ShowPutianMainBO setPost_isanonymous(int post_isanonymous) {
		this.post_isanonymous = post_isanonymous;
		return this;
	}

	public int post_isanonymous;
	
	
	
}
