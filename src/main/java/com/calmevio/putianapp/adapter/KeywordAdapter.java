/*
 * Shows keyword strings in a grid, one TextView per cell, and tints each cell's text by its
 * position through UiUtils.getTextColorByIndex. Cells reuse inflated views through a ViewHolder2
 * tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

public class KeywordAdapter extends BaseAdapter {

	private List<String> keywords;
	private Context context;
	/**
	 * Kept as a field rather than a local, so it always points to the holder from the most recent
	 * getView call.
	 */
	private ViewHolder2 holder;

	public KeywordAdapter(Context context, List<String> keywords) {
		this.context = context;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String keyword = keywords.get(position);

		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_list_item, null);
			holder.keywordView = (TextView) convertView
					.findViewById(R.id.keyword_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// The colour depends on position, not on the keyword, so a word changes colour if its
		// index changes. The returned value is used as a colour resource id.
		holder.keywordView.setTextColor(context.getResources().getColor(UiUtils.getTextColorByIndex(position)));
		// An empty or null keyword leaves the text unset, so a recycled cell keeps its earlier
		// word.
		if (!TextUtils.isEmpty(keyword)) {
			holder.keywordView.setText(keyword);
		}
		return convertView;
	}

	static class ViewHolder2 {
		public TextView keywordView;
	}

}
