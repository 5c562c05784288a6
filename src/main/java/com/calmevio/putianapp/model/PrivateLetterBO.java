package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 私信实体
 */
public class PrivateLetterBO implements Serializable {
    /**
     * Fixed serial UID keeps stored or passed instances readable across field edits.
     */
    private static final long serialVersionUID = 6476992930221393568L;

    public int private_id; // 私信id
    public MemberInfo member_info;  // 私信 发送者 相关信息实体
    public int member_id ;  // 私信 发送者 id
    public BeMemberInfo be_member_info;  // 私信 被发送者 信息实体
    public int be_member_id; // 私信 被发送者 id
    public int member_message_num; // 表示member 剩余发送会话个局限
    public int be_member_message_num; // 表示be_member 剩余发送会话个局限
    /**
     * Values 1, 2 and 3 are the only meanings documented; others are not interpreted here.
     */
    public int member_control; // 当前登录用户 再对方 是否被是白名单用户 1非 2白  3黑
    public int be_member_control;// 当前对方知否再登录用户 是否是白名单用户 1非 2白  3黑
    /**
     * Inner classes are non-static, so each instance holds a reference to its outer
     * PrivateLetterBO.
     */
    public List<MessageBO> message_list = new ArrayList<MessageBO>();  // 私信 消息部分

    /**
     * Non-static inner class; it also must be serializable for the outer object to serialize when
     * populated.
     */
    public class MemberInfo implements Serializable {
        public int member_id; //  发送者 ID
        public String member_avatar;  // 发送者 头像
        public String member_name; // 发送者 姓名
    }

    public class BeMemberInfo implements Serializable {
        public int member_id;  // 被发送者 ID
        public String member_avatar; // 被发送者 头像
        public String member_name;  // 被发送者 姓名
    }

    public class MessageBO implements Serializable {
        public int message_id;  // 发送的 消息Id
        public int position;  //  1:左 2:右
        public String message;  // 发送的 消息内容
        public String create_time;  // 发送的 消息时间
    }
}
