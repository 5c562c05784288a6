package com.calmevio.putianapp.model;

/**
 * 类描述: 秀场详情 回复列表 子回复 实体
 */
public class ShowDetialCommentBO extends BaseBO {
    private static final long serialVersionUID = 8745815481925088100L;

    /**
     * thread_id below refers to the replied-to item, not to this reply.
     */
    public int reply_id;      // 回复信息id
    public int thread_id;     // 被回复信息id
    public String reply_member_avatar; // 回复信息者我是头像
    public int reply_member_id;  // 发送者 ID
    public String reply_member_name; // 发送者 姓名
    public String reply_message; // 回复内容
    public String reply_dateline; // 回复时间

    /**
     * Marks a comment created on the device rather than loaded from the server; the server never
     * sets it.
     */
    public boolean isLocal;
}
