/*
 * Supplies one page of the emoji grid: the page's slice of EmojiData.emojiCodes as picture cells,
 * followed by one delete-key cell, each a square a seventh of the screen width. emojiCount limits
 * the slice to the codes that exist, and getCount, getItem and getView all use it to tell emoji
 * positions from the delete key.
 */
package com.calmevio.putianapp.text;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the emoji panel: the page's emoji, then the delete key as the last cell
 * (position 20, or 9 on the third page).
 */
public class EmojiGridAdapter extends BaseAdapter {

	private final Context context;
	private final int page;
	private final int cellSize;

	public EmojiGridAdapter(Context context, int page, DisplayMetrics metrics) {
		this.context = context;
		this.page = page;
		// Integer division, so a 1080-pixel-wide screen gives 154-pixel cells and leaves 2 pixels
		// over.
		this.cellSize = metrics.widthPixels / 7;
	}

	private int emojiCount() {
		int start = page * EmojiData.PAGE_SIZE;
		// The last page may be short, and a page past the end gives 0, never a negative count, so
		// only the delete key shows.
		return Math.max(0, Math.min(EmojiData.PAGE_SIZE, EmojiData.emojiCodes.length - start));
	}

	@Override
	public int getCount() {
		return emojiCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < emojiCount() ? EmojiData.emojiCodes[page * EmojiData.PAGE_SIZE + position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cellSize, cellSize);
		if (position >= emojiCount()) {
			TextView delete = new TextView(context);
			delete.setText("⌫");
			delete.setGravity(android.view.Gravity.CENTER);
			delete.setLayoutParams(lp);
			return delete;
		}
		ImageView image = new ImageView(context);
		image.setLayoutParams(lp);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setImageDrawable(EmojiData.picture(page * EmojiData.PAGE_SIZE + position, cellSize / 2));
		return image;
	}
}
