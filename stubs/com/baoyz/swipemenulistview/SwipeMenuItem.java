// Stand-in for SwipeMenuListView's SwipeMenuItem (not served; names as the obfuscated build calls them):
// b(Drawable) background, g(int) width in px, setTitle, b(int) title size in sp, c(int) title colour.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	Drawable background;
	int width;
	String title;
	int titleSize = 14;
	int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public void b(Drawable background) {
		this.background = background;
	}

	public void g(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void b(int titleSize) {
		this.titleSize = titleSize;
	}

	public void c(int titleColor) {
		this.titleColor = titleColor;
	}
}
