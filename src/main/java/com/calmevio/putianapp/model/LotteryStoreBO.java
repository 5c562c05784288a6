/*
 * Describes one store's wheel entry with name, logo, id and four activity counters as public
 * fields; LotteryHomePageBO collects these in store_list. The counters are ints that start at 0.
 */
package com.calmevio.putianapp.model;

/**
 * 转盘的信息
 */

public class LotteryStoreBO extends BaseBO {
    private static final long serialVersionUID = -4554603891149066941L;

        /**
         * 门店名称
         */
        public String store_name;
        /**
         * 门店logo
         */
        public String store_logo;
        /**
         * 门店ID
         */
        public int store_id;
        /**
         * 答题次数
         */
        public int store_answer_num;
        /**
         * 签到次数
         */
        public int store_sign_num;
        /**
         * 分享次数
         */
        public int store_share_num;
        /**
         * 购买币价次数
         */
        public int buy_gold_num;
}
