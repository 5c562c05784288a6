/*
 * Lists DefaultBO entries in pop_list_item_new rows, showing a field chosen by the constructor's
 * mode and coloring each row from the entry's isFlag value. The list and the mode are fixed once
 * the adapter is built, and rows are recycled through a holder stored in the view tag so
 * findViewById runs once per row view.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DefaultBO;

import java.util.List;

public class PopListNewAdapter extends BaseAdapter{

	private Context context;
	private List<DefaultBO> items;
	/**
	 * Only 0, 1 and 2 are handled; any other value leaves the text from the inflated layout or
	 * from the last bind.
	 */
	private int mode = 0;
	
	/**
	 * @param mode 0显示getName()，1显示area_name，2显示category_name
	 */
	public PopListNewAdapter(Context context, List<DefaultBO> items, int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DefaultBO item = items.get(position);
		PopListNewViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.pop_list_item_new, null);
			holder = new PopListNewViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (PopListNewViewHolder) convertView.getTag();
		}
		// Flag 1 sets the app_background color and orange text; any flag other than 1 or 2 leaves
		// the row's colors untouched.
		if (item.getIsFlag() == 1) {
			convertView.setBackgroundResource(R.color.app_background);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.orange));
		} else if (item.getIsFlag() == 2) {
			convertView.setBackgroundResource(R.color.left_pop);
			// The text color here is a literal ARGB int, not a color resource.
			holder.nameView.setTextColor(0xff666666);
		}
		// Modes 1 and 2 read the public area_name and category_name fields instead of a getter.
		if (mode == 0) {
			holder.nameView.setText(item.getName());
		} else if (mode == 1) {
			holder.nameView.setText(item.area_name);
		} else if (mode == 2) {
			holder.nameView.setText(item.category_name);
		}
		return convertView;
	}
	
	static class PopListNewViewHolder {
		public TextView nameView;
	}
}
