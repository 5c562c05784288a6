/*
 * Page sizes for paged requests, each stored both as an int and as its decimal text.
 */
package com.caltezo.util;

/**
 * 常量
 */
public class Constants {

    /**
     * 分页数量
     */
    public static final int PAGE_SIZE_SMALL = 10;
    public static final String PAGE_SIZE_SMALL_TEXT = "10";
    public static final int PAGE_SIZE_LARGE = 20;
    public static final String PAGE_SIZE_LARGE_TEXT = "20";
}
