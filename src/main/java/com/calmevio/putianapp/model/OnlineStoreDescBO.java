package com.calmevio.putianapp.model;

import java.util.List;

/**
 * Store detail page: store info, carousel pictures, articles, goods, comments and share info.
 */
public class OnlineStoreDescBO {
	public class OnlineStoreShareInfo
	{
		public String share_title;
		public String share_text;
		public String img_url;
		public String link_url;
	}
	/**
	 * Carousel item. When type is 1 it is audio, using url, audio_time and cover_url. Otherwise it
	 * is an image.
	 */
	public class OnlineStorePicBO
	{
			public int type;// 0：非语音，1：语音
			public int audio_time; // 语音时长（单位秒）
			public String url; // 语音路径（语音的url）
			public String cover_url; // （语音的图片，图片的url）
	        public int pic_width;//宽度
	        public int pic_height;//高度
	        public String pic_url;//图片链接
	        public String pic_desc;//图片描叙
	}
	public int store_id;//店铺Id
	public String store_name;//店铺名称
	public String store_address;//店铺地址
	public String store_workingtime;//营业时间
	public String store_mobile;//店铺电话
	public int comment_num;// 点评
	public int support_num;// 点赞
	public int is_support;// 是否已点赞
	public int is_collect;// 是否已收藏
	public String store_latitude;//店铺地址纬度
	public String store_longtude;//店铺地址经度
	/**
	 * None of these lists is initialized, so each may be null.
	 */
	public List<OnlineStorePicBO> pic_list; // 大轮播图片
	public List<OnlineStoreArticle> article_list; // 店铺说
	public List<OnlineStoreCargo> cargo_list; // 正在热卖 / 积分兑换 的数据信息
	public List<OnlineStoreReplyBO> comment_list; // 点评
	public OnlineStoreShareInfo share_info; // 分享用的信息

	public class OnlineStoreArticle
	{
		public String pic_url; // 原始链接
	    public int pic_width; // 图片宽度
	    public int pic_height; // 图片高度
	    public String link_title;
	    public String link_url;
	}
	/**
	 * module picks the section: 1 is hot sales and 2 is points exchange.
	 */
	public class OnlineStoreCargo
	{
		 public String pic_url; // 原始链接
		 public int pic_width; // 图片宽度
		 public int pic_height; // 图片高度

		 public int module; // 模块 （1:正在热卖、2：积分兑换）
		 public int relation_id; // 点击后把 relation_id 传至该接口
	}
	
}
