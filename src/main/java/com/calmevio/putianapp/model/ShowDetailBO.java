/*
 * Holds the full details of a show post as public fields on top of BaseBO. Besides post and author
 * info, it has groups of fields for video and goods, plus lists of recommended posts, replies,
 * videos and likers. Four non-static inner types are declared here, and each needs an enclosing
 * ShowDetailBO to be created.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 秀场详情
 */
public class ShowDetailBO extends BaseBO {
    private static final long serialVersionUID = -2143455117640272458L;
    /**
     * Holds more posts of the same type, so recommended posts can carry their own nested lists.
     */
    public List<ShowDetailBO> recommend_post_list = new ArrayList<>();     //   推荐帖子

    public int id;
    public int post_id;                   //    论坛帖子Id
    public int thread_id;
    public String post_subject;                 //    标题
    public int cid;
    public String expire_time;
    /**
     * Kept as a raw int next to the preformatted postTimeFormat string, so a change to one does
     * not update the other.
     */
    public int postTime;
    public String postTimeFormat;       //发布时间的格式化显示
    public List<LevelNameBO> userLevel = new ArrayList<LevelNameBO>();
    public int userId;
    public String userName;
    public String userAvatar;
    public int visitNum;  // 浏览量
    public int replyCount; // 评论量;
    public String shareTitle;
    public String shareText;
    public String title;
    public String img_url;
    public int post_isanonymous;
    // 勋章图标
    public String medal_img_url;
    public int newsLabel;
    public String newsTopRating;
    /**
     * Each of these lists starts empty on construction, not null.
     */
    public List<String> newsPic = new ArrayList<String>();
    public List<String> imageTextInfo = new ArrayList<String>();
    public List<ReplyBO> replyList = new ArrayList<ReplyBO>();
    public List<ShowMediaModelBO> postVideoList = new ArrayList<>();//视频列表
    public String link_url;      // 链接地址
    public int is_favorites;       //    是否收藏: [-1:未收藏 1:已收藏]
    /**
     * Kept apart from support_list, so the count need not match the list's size.
     */
    public int supportCount; // 点赞数量
    public List<SupportBO> support_list = new ArrayList<SupportBO>();
    /**
     * Per its comment, 1 marks a like and 0 is the default.
     */
    public int is_support;      //   0默认，1点赞 自己ID

    public int is_fans;     //  是否为粉丝 0否 1是
    public String fans_pic;  // 粉丝Icon
    public String content;  // 秀场详情帖子内容

    /*** 视屏start */
    public String key_name;
    public String file_size;
    public int video_id;                           //视频的唯一标识
    public int height;                               //高
    public int width;                               //宽
    public String thumbnailUrl;                   //封面图
    /**
     * Per the comment, the unit is milliseconds, so 90000 means 90 seconds.
     */
    public int duration;                       //视频总时长，单位毫秒
    public int play_num;                       //播放次数
    public int be_subscribe_num;                       //被订阅的次数
    /**
     * Uses 1 and 2, not 0 and 1, so a plain true or false test would read the wrong state.
     */
    public int is_subscribe;                       //是否被订阅：[1:未订阅 2:已订阅]
    /*** 视屏end */

    /***商品属性*/
    // 商品状态：
    public int goods_status;                        // 商品状态：[1:上架 2:下架]
    public String goods_depreciation;               //商品折扣
    public int goods_price;
    public int goods_market_price;
    public String category_name; // 商品类目
    public String area_name; // 区域名
    /*** 商品属性*/


    public class LevelBO{
        public String level; // 等级名称
    }

    public class ReplyBO{
        public int userId;
        public int threadId;
        public String content;
        public int postTime;
        public String userName;
        public String userAvatar;
    }

    /**
     * Distinct from QuestionDetailBO.PicBO. It is neither Parcelable nor Serializable.
     */
    public class PicBO {
        public String post_pic_text;
        public String post_pic;
        public String link_url;
        public String url;
        public int type;
        public int relation_id;
        public int module;

        public int pic_width;
        public int pic_height;
        public int audio_time;
        public String cover_url;    //视频封面地址
    }

    /**
     * Has the same fields as PostSupportBO, but its level list uses ShowDetailBO.LevelBO, so the
     * two types can't be swapped.
     */
    public class SupportBO{
        public String member_avatar; // 帖子点赞会员头像
        public int member_experience; // 帖子点赞会员经验值
        public String member_name;  //  帖子点赞会员名称
        public List<LevelBO> member_level = new ArrayList<LevelBO>();
    }
}
