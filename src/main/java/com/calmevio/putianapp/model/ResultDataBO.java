/*
 * Holds the data returned after coins are given: the answer id and the experience points granted.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

/**
 * 赠送鸟币接口返回数据结构
 */
public class ResultDataBO implements Serializable {
    private static final long serialVersionUID = 5711002082376865148L;
    public int answer_id;  // 答案id
    public int experience_num; // 奖励的经验值
}
