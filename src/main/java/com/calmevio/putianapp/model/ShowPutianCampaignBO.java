/*
 * Holds a show campaign entry, with its post, rules, vote counts, member and note grid position.
 * It can nest a list of entries of the same type for the vote notes.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 秀场PutianCampaign
 */
public class ShowPutianCampaignBO extends BaseBO {

    private static final long serialVersionUID = 8505236321828871985L;
    public String post_subject;
    public String seq;
    public int post_id;
    public String rule;
    public int vote_num;
    public int member_id;
    public String member_name;
    public int vote_id;
    public String member_avatar;
    public int vote_pre_num;
    public int note_id;
    public String thumbnailUrl;
    public int note_status;
    public int sendStatus;// 遮罩
    /**
     * Per the comment, gives the entry's cell index in the grid.
     */
    public int note_index; // 格子索引
    public int is_vote; //该票是否被自己投过

    /**
     * Holds entries of the same type, so a campaign can carry its notes as nested
     * ShowPutianCampaignBO objects. It starts empty.
     */
    public List<ShowPutianCampaignBO> vote_note_list = new ArrayList<ShowPutianCampaignBO>();
    public int is_review_post; // 是否成功申请
    /**
     * Starts false explicitly. It is the only boolean here, while the other flags are ints.
     */
    public boolean isRule = false; // 是否显示活动规则
}
