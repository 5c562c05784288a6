/*
 * One reply to a store comment, tied to it by comment_id. It holds the replying member's id and
 * name, the message, a time string and an isLocal flag.
 */
package com.calmevio.putianapp.model;

public class DiscountPraiseStoreCommentReplyBO extends BaseBO {
    private static final long serialVersionUID = -7979617662071448719L;

    public int reply_id; // 点评互动点评ID
    public int reply_member_id; // 会员ID
    public int comment_id; // 点评ID
    public String reply_member_name; // 回复会员昵称
    public String reply_message; // 回复内容
    public String reply_time; // 回复时间
    public boolean isLocal;

}
