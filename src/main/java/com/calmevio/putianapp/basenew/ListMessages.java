/*
 * Shared list texts: the no-more-data footer and the empty-list placeholder.
 */
package com.calmevio.putianapp.basenew;

public interface ListMessages {
	String footerText = "没有更多数据了";
	String emptyText = "暂无数据";
}
