/*
 * Holds a question's details, such as text, author, counters, share texts and an image list, as
 * public serializable fields. Two nested static types ride along with it. AnswerBO nests answers
 * within answers. PicBO describes a picture and can go through both Java serialization and an
 * Android Parcel, with its own matching write and read order.
 */
package com.calmevio.putianapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情实体
 */
public class QuestionDetailBO implements Serializable {
    /**
     * Public here, unlike the private serialVersionUID in the other models, but the serialization
     * contract is the same.
     */
    public static final long serialVersionUID = 2152208546906765647L;
    /**
     * Starts empty, and every PicBO in it must be serializable for the whole object to serialize.
     * PicBO implements Serializable.
     */
    public List<PicBO> pic_list = new ArrayList<PicBO>();       //    图集信息列表

    public int id;
    public String title;
    public String content;
    public int userId;
    public int postTime;
    public int visitNum;    // 访问数
    public int replyCount;  // 问题的回答数
    public int questionState;
    public String questionPhoto;//问题的图片
    public String create_time;
    /**
     * Refers to the same type, so the photo details reuse photoWidth, photoHeight and photoURL
     * from a nested QuestionDetailBO.
     */
    public QuestionDetailBO questionPhotoInfo;//问题的图片信息
    public int photoWidth;
    public int photoHeight;
    public String photoURL;
    public String userName;
    public String userAvatar;

    // 勋章图标
    public String medal_img_url;
    public String img_url;
    public int is_favorites;       //    是否收藏: [-1:未收藏 1:已收藏]
    public int question_visitable;
    public int question_isanonymous;
    public int is_admin;
    public int is_answer;//- is_answer:   是否回答过问题
    public int had_answer_id;
    public int reward;//奖励鸟币
    public int totalAskQuestionCount;//今天提问总数 ：今日已发起X个问题
    public int totalAcceptCount;//总的被采纳回答数
    public String shareTitle;
    public String shareText;
    public String shareImg;
    public String link_url;      // 链接地址

    /**
     * Static, so it can be created without a QuestionDetailBO. It does not implement Serializable.
     */
    public static class AnswerBO {

        public int answerId;
        public int userId;
        public String userName;
        public String userAvatar;
        public String medal_img_url;  // 勋章icon
        public List<LevelNameBO> userLevel = new ArrayList<LevelNameBO>();
        public int answerTime;
        public String content;
        /**
         * Lets an answer carry replies to it of the same type, which can nest to any depth.
         */
        public List<AnswerBO> answersList = new ArrayList<AnswerBO>();
        public int goodCount;
        public int isAccept;//是否被采纳为答案,0为未被采纳
        public int isZan;//是否点赞
        public int is_fans;   // 是否为粉丝
        public String fans_pic;  // 粉丝图标
        public String create_time; // 创建时间

        /**
         * Counts upward from 1. A value of 0 has to be handled apart, per the comment, instead of
         * being treated as one more floor.
         */
        public int floor;                 //层楼（从1起递增。如0需单独处理为电影图的楼主）
        public int member_id;

        public int has_pic;//- has_pic 是否有图片
        public List<AnswerBO> answer_tag_list = new ArrayList<AnswerBO>(); // 评论标签数据
        /**
         * Holds a single tag entry, while answer_tag_list holds many. The count is kept in
         * answer_tag_count and is not taken from the list size.
         */
        public AnswerBO answer_tag_data;

        //评论标签数量
        public int answer_tag_count;

    }

    /**
     * Implements both Parcelable and Serializable, so it can go in an Intent or Bundle either way.
     */
    public static class PicBO implements Parcelable, Serializable {

        public int pic_id;

        //所属模块：[1:"loan":信贷 2:"mallGoods":商城商品 3:"mallBanner":商城横幅 4:"mallSpecial":商城特价区 5:"mallShopWindow":商城橱窗 6:"activity":活动模式 7:"store":网点信息 8:"storeActivity":网点活动 9:"activityReservationList":特色活动列表模块 10:"activityReservationInfo":特色活动报名模块 11:"mallVip":商城 会员模块资料 12:"putianPost":莆田帖 13:"mallMedal":商城勋章",14:"putianVote" 帖子报名 ,15:"post":论坛贴图 16:"postAudio":帖子音频]
        public int module;

        public int relation_id;
        public int pic_width;           //    宽度
        public String link_url;         //    链接地址
        public String pic_url;        //    图片链接
        public int pic_height;          //    高度
        public String pic_desc;         //    图片描述

        /**
         * Private, but the outer class can still call it. The only creation path shown is through
         * CREATOR.
         */
        private PicBO() {}

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Note that height comes
         * before width, which is not the order of the field declarations. Changing either method
         * alone shifts every later value.
         */
        private PicBO(Parcel in) {

            pic_id = in.readInt();
            module = in.readInt();
            relation_id = in.readInt();
            link_url = in.readString();
            pic_url = in.readString();
            pic_height = in.readInt();
            pic_width = in.readInt();
            pic_desc = in.readString();
        }

        /**
         * Android looks up this public static CREATOR to rebuild PicBO objects and arrays from a
         * Parcel.
         */
        public static final Creator<PicBO> CREATOR = new Creator<PicBO>() {
            public PicBO createFromParcel(Parcel in) {
                return new PicBO(in);
            }

            public PicBO[] newArray(int size) {
                return new PicBO[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any new field has to be added here and in the Parcel constructor at the same
            // position.
            dest.writeInt(pic_id);
            dest.writeInt(module);
            dest.writeInt(relation_id);
            dest.writeString(link_url);
            dest.writeString(pic_url);
            dest.writeInt(pic_height);
            dest.writeInt(pic_width);
            dest.writeString(pic_desc);
        }
    }
}
