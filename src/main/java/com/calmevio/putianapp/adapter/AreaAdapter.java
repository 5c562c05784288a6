/*
 * Binds a list of AreaBO items to rows inflated from pop_left_item, showing each area's name and
 * colouring the row from the item's flag. Rows are recycled through a view holder stored in the
 * view's tag, so the TextView is looked up only when a new row is inflated.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AreaBO;

import java.util.List;

public class AreaAdapter extends BaseAdapter{
	private Context context;
	private List<AreaBO> areas;
	

	public AreaAdapter(Context context,List<AreaBO> areas) {
		this.context = context;
		this.areas = areas;
	}

		
	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaBO bo = areas.get(position);
		AreaViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_left_item, null);
			holder = new AreaViewHolder();
			holder.areaName = (TextView) convertView.findViewById(R.id.name);
			 // Only a freshly inflated row at position 0 gets app_background here; recycled rows
			 // get their colour only from the flag check below.
			 if(position == 0){	
				 convertView.setBackgroundResource(R.color.app_background);
			 }
			convertView.setTag(holder);
		} else {
			holder = (AreaViewHolder) convertView.getTag();
		}
		// Flag 1 selects app_background and flag 2 selects left_pop. Any other value leaves the
		// view's current background, which on a recycled row is the previous item's.
		if(bo.getIsFlag() == 1){
			convertView.setBackgroundResource(R.color.app_background);
		}else if(bo.getIsFlag() == 2 ){			
			convertView.setBackgroundResource(R.color.left_pop);
		}
		holder.areaName.setText(bo.getAreaName());		
		return convertView;
	}
	
	
	static class AreaViewHolder {
		public TextView areaName;
	}

}
