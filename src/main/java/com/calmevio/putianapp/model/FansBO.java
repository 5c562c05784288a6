/*
 * Describes one follower as a Serializable record with an avatar link, member id, name and a list
 * of level labels that starts empty. LevelName is an inner class, so each instance keeps a
 * reference to an outer FansBO and is created through one.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FansBO implements Serializable {

    private static final long serialVersionUID = -4936959438648649411L;

    /**
     * 粉丝头像链接
     */
    public String member_avatar;

    /**
     * 粉丝的会员ID
     */
    public int member_id;

    /**
     * 粉丝的会员名称
     */
    public String member_name;

    /**
     * 粉丝的会员等级列表
     */
    public List<LevelName> member_level = new ArrayList<LevelName>();

    /**
     * 粉丝等级名称
     */
    public class LevelName implements Serializable {
        /**
         * 会员等级
         */
        public String level;
    }
}
