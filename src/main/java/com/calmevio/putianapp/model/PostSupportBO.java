/*
 * Holds one member who liked a post: avatar, experience points, name and a list of level names.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 帖子点赞类
 */
public class PostSupportBO {
    public String member_avatar; // 帖子点赞会员头像
    public int member_experience; // 帖子点赞会员经验值
    public String member_name;  //  帖子点赞会员名称
    public List<LevelBO> member_level = new ArrayList<LevelBO>();

    /**
     * A non-static inner class, so each instance needs an enclosing PostSupportBO to be created.
     */
    public class LevelBO{
        public String level; // 等级名称
    }
}
