/*
 * Holds one question as public fields: its text, timing and counters, the asker's profile data,
 * the answers and the attached pictures. Answers use the nested inner AnswerBO and pictures the
 * static PicBO, and both lists are created empty.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Question detail data model. Its nested AnswerBO shares a simple name with
 * com.calmevio.putianapp.model.AnswerBO.
 */
public class AnwserDetailBO implements Serializable {

    private static final long serialVersionUID = 2994427573372358512L;
    public int id;
    //提问问题相关信息-----
    public String title;
    public String content;
    public String create_time;
    public String questionPhoto;
    public int postTime;

    public int question_isanonymous;
    public int visitNum;
    public int replyCount;
    public int reward;
    public int questionState;//问题状态
    public List<String> answerAuthoridList = new ArrayList<String>();/*字符串数组*/
    /**
     * The generic type explicitly names AnwserDetailBO.AnswerBO, so only the nested type fits
     * here. Each entry is an inner-class instance that must be made from an AnwserDetailBO, and
     * serializing it also writes that outer object.
     */
    public List<AnswerBO> answersList = new ArrayList<AnwserDetailBO.AnswerBO>();


    //提问用户-----
    public int userId;
    public String userAvatar;
    public String userName;
    private String fans_pic;
    private int is_fans;

    public String medal_img_url; //勋章
    public int is_admin;														//是否管理员
    public int totalAskQuestionCount;
    public int totalAcceptCount;

    public List<PicBO> pic_list = new ArrayList<AnwserDetailBO.PicBO>();        //问题广告图片

    /************* 问题广告图片实体类 ***************/
    public static class PicBO implements Serializable {
        /**
         * PicBO is static, so its instances stand alone and carry no reference to a question.
         */
        public int pic_id;
        public String pic_desc;
        public String pic_url;
        public int module;
        public String link_url;
        public int relation_id;
        public int pic_width;
        public int pic_height;
    }

    /************ 回答问题实体类 *****************/
    public class AnswerBO implements Serializable {

        public List<LevelNameBO> userLevel = new ArrayList<LevelNameBO>();

        public int goodCount;
        public int isAccept;
        public int userId;
        public int answerUserId;
        public String answerUserAvatar;
        public String answerUserName;
        public int isZan;
        public String answerContent;

        public String userAvatar;
        public String userName;
        public String create_time;
        public String fans_pic;												//头像
        public int is_fans;													 //是否是红人
        public String content;
        public String img_url;				 		   //图片的url
        public int img_width;
        public int img_height;
        public String medal_img_url; //勋章


        /**
         * An inner class whose one field shares the class's name, which Java allows; each instance
         * needs an enclosing AnswerBO.
         */
        public class level {
            public String level;		//用户等级名称
        }
    }
}
