package com.calmevio.putianapp.model;

/*秀场-视频部分 model*/
public class ShowMediaModelBO extends BaseBO {
    public int post_id; //帖子id
    public int video_id; //视频id
    public String video_title;//视频标题
    public String video_url;//视频地址
    /**
     * 1 means jump out, 2 means stay; 0 default matches neither.
     */
    public int is_jump;//是否跳转爱优腾：1是，2否
}
