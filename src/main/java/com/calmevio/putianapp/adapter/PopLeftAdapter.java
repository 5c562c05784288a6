/*
 * Shows a list of plain strings, one pop_left_item row each, with the string as the row's only
 * text. A newly inflated row gets a PopLeftViewHolder in its tag, and later binds reuse that
 * holder, so findViewById runs once per row view.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;

import java.util.List;

public class PopLeftAdapter extends BaseAdapter{

	private List<String> items;
	private Context context;
	
	public PopLeftAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the position as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items.get(position);
		PopLeftViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.pop_left_item, null);
			holder = new PopLeftViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (PopLeftViewHolder) convertView.getTag();
		}
		// The text is set on every bind, so a recycled row always shows the string for its current
		// position.
		holder.nameView.setText(item);
		return convertView;
	}
	
	static class PopLeftViewHolder {
		public TextView nameView;
	}

}
