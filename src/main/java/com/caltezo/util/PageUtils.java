package com.caltezo.util;

/**
 * 分页计算
 */
public class PageUtils {

    /**
     * 按每页 pageSize 条，total 条数据共有几页（向上取整），例如 21 条每页 10 条为 3 页。
     */
    public static int getPageCount(int total, int pageSize) {
        if (pageSize <= 0) {
            return 0;
        }
        // Rounds up: 20 items gives 2 pages and 21 gives 3. A total of 0 gives 0 pages.
        return (total + pageSize - 1) / pageSize;
    }
}
