/*
 * Carries a member's experience data in one Serializable object: the member's own totals and
 * levels, a log of experience entries, and the rules that award experience. The nested classes are
 * inner, not static, so each instance holds a reference to an enclosing ExperienceBO, is created
 * as outer.new MemberInfo(), and is serialized together with that outer object. Both top-level
 * lists start empty rather than null, so loops over them need no null check unless something
 * assigns null to them.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExperienceBO implements Serializable {

    private static final long serialVersionUID = -4584490461516970518L;

    /**
     * 个人经验
     */
    public MemberInfo member_info;

    /**
     * 经验列表
     */
    public List<Experience> experience_list = new ArrayList<>();

    /**
     * 规则详情
     */
    public List<ExperienceRule> experience_rule = new ArrayList<>();

    /**
     * Single level label, used as the element type of both member_next_level and member_level.
     */
    public class LevelModel implements Serializable {
        /**
         * Level text exactly as received; nothing here parses or validates it.
         */
        public String level;
    }

    /**
     * 个人经验信息
     */
    public class MemberInfo implements Serializable {

        public int member_experience;

        /**
         * 下一级
         */
        public List<LevelModel> member_next_level = new ArrayList<LevelModel>();
        /**
         * 虚拟级
         */
        public List<LevelModel> member_level = new ArrayList<LevelModel>();
        /**
         * 个人ID
         */
        public int member_id;
        /**
         * 经验差多少
         */
        public int experience_to_next;
    }

    /**
     * 经验信息
     */
    public class Experience implements Serializable {
        /**
         * 时间
         */
        public String elog_desc;
        /**
         * 产生经验
         */
        public String elog_expnum;
        /**
         * 规则编号
         * 0-注册 1-邀请好友注册 2-创建身份 3-发文章 4-发评论 5-邀请好友作用 6-分享文章 11-商户开通
         * 12-群主发起群组，13-使用微信授权登录事件，14-霸榜，15-成功创建自己，16,I`am 友盟，17-社区应答常识，18-参与地方频道等5个游戏环节， 19-参与赶集会的漂流瓶摇一摇，20-参与赶集会的雷达搜索，21-参与赶集会的投票项目,22-绑定手机

         */
        public int elog_method;
    }

    /**
     * 规则详情
     */
    public class ExperienceRule implements Serializable {

        /**
         * 操作名称
         */
        public String title;

        /**
         * 操作经验
         */
        public int experience;

        /**
         * 每日上限
         */
        public String max_experience;

    }


}
