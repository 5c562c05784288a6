/*
 * Holds share link, text, title and image, the raw dice_data and mooncake_log strings, rest_num,
 * an ad list starting empty, and integer scores, ids and type.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class BobingMainBO extends BaseBO {
    private static final long serialVersionUID = -6444240275336460375L;
    public String shareLink;
    public String shareText;
    public String shareTitle;
    public String shareImg;
    public String dice_data;
    public String mooncake_log;
    public String prie_name;
    public int rest_num;
    public List<AdBO> ad_info = new ArrayList<AdBO>();
    public int type;
    public int score_total; // 积分总数

    public int score; // 积分

    public int pre_id;
    public int member_id; // 抽奖会员id
}
