/*
 * Holds one reply to a forum post, not the post itself, as a serializable bean with a getter and
 * setter for each field. Replies can point at the post and at an earlier reply, so one reply may
 * lead to a chain of linked objects.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

/**
 * 帖子回复，每条具体的回复，不包括帖子详情。

 */
public class PostReplyBO implements Serializable {
    private static final long serialVersionUID = -915210516909848295L;
    /**
     * Public, static and not final, so any code can reassign the tag shared by all instances.
     */
    public static String TAG = PostReplyBO.class.getName();

    private int id;
    private String content; //回复内容
    private UserBO replyBy; //回复人
    /**
     * Keeps the post's id apart from the post object, so a reply can name its post without holding
     * a loaded PostBO.
     */
    private int postId;
    private PostBO post; //所属回复帖子
    /**
     * Refers to the same type, so Java serialization writes the whole chain of earlier replies
     * along with this one. Any non-null replyBy or post in that chain must also be serializable,
     * or writing fails with NotSerializableException.
     */
    private PostReplyBO replyOn; //回复所在
    private String replyTime; //回复时间
    private int layer; //层

    public PostReplyBO() {}

    /**
     * Sets neither id, postId nor post, so those stay 0 or null until their setters are called.
     */
    public PostReplyBO(String content, UserBO replyBy, PostReplyBO replyOn, String replyTime, int layer) {
        this.content = content;
        this.replyBy = replyBy;
        this.replyOn = replyOn;
        this.replyTime = replyTime;
        this.layer = layer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserBO getReplyBy() {
        return replyBy;
    }

    public void setReplyBy(UserBO replyBy) {
        this.replyBy = replyBy;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public PostBO getPost() {
        return post;
    }

    public void setPost(PostBO post) {
        this.post = post;
    }

    public PostReplyBO getReplyOn() {
        return replyOn;
    }

    public void setReplyOn(PostReplyBO replyOn) {
        this.replyOn = replyOn;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
}
