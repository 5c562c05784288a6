/*
 * Holds one top-level reply on a show post: author, floor, counts and its list of child replies. A
 * flag tells the display whether to show all children or fold the extras.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 秀场详情回复实体
 */
public class ShowDetialReplyBO extends BaseBO {
    private static final long serialVersionUID = 3860656402404724860L;

    public int threadId;
    public String content;
    public int postTime;
    public int userId;
    public String userName;
    public int author_id;
    public int floor; // 楼层
    /**
     * A local-only flag, not one of the fields for the reply's content.
     */
    public boolean isLocalTime;// 本地时间的关系
    public String userAvatar;
    public String medal_img_url;  // 勋章icon
    public int post_id;   // 帖子id
    public List<LevelNameBO> userLevel = new ArrayList<LevelNameBO>();
    public String postTimeFormat;       //发布时间的格式化显示
    /**
     * Kept apart from threadReplyList, so the count may exceed the children loaded in the list.
     */
    public int thread_reply_num;       //子集回复数
    /**
     * Starts empty rather than null.
     */
    public List<ShowDetialCommentBO> threadReplyList = new ArrayList<ShowDetialCommentBO>();  // 子回复详情列表
    public int support_num;       //  赞贴数
    /**
     * Per its comment, uses -1 and 1, not 0 and 1.
     */
    public int is_support;      //  是否赞帖: [-1:否赞  1:赞帖]
    public int is_fans;   // 是否为粉丝
    public String fans_pic;  // 粉丝图标
    public int post_isanonymous; // 是否匿名

    /**
     * Per its comment, 1 shows all child replies and 0 folds the extra ones.
     */
    public int isZhanKai;// 1 全部显示 ；  0 折叠多余的部分；
}
