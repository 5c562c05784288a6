package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Video entry. The list field holds nested entries of the same type.
 */
public class MyVideoBO implements Serializable
{
    public List<MyVideoBO> list = new ArrayList<>();
 
	/**
     * 数据 id
     */
    public int id;
    /**
     * 问答 id
     */
    public int relation_id;
    
    /**
     * 问答 id
     */
    public int post_id;

    /**
     * 收藏 id
     */
    public int fav_id;
    
    /**
     * 播放量
     */
    public int play_num;
    
    /**
     * 收藏量
     */
    public int collect_num;
    
    /**
     * 缩略图网址
     */
    public String thumbnailUrl;
    
    /**
     * 是否编辑选中 1:选中， 0:未选中，编辑时有用
     */
    public int isSelect;
    
}
