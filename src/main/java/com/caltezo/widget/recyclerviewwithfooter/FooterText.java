package com.caltezo.widget.recyclerviewwithfooter;

/**
 * Texts a list footer shows: while the next page loads, and once no page is left.
 * The second name of each text is the same constant.
 */
public class FooterText {
	public static final String LOADING = "正在加载…";
	public static final String NO_MORE = "没有更多了";

	/**
	 * These are compile-time constants, copied into callers at build time, so changing one means
	 * rebuilding its callers.
	 */
	public static final String LOADING_TEXT = LOADING;
	public static final String LOAD_MORE = LOADING;
	public static final String loadingText = LOADING;
	public static final String NO_MORE_TEXT = NO_MORE;
	public static final String NO_MORE_DATA = NO_MORE;
	public static final String noMoreText = NO_MORE;
}
