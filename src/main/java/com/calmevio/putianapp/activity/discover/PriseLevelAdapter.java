/*
 * Lists reward tiers from PriseLevelBO records, filling each recycled row with the tier's level,
 * name and money amount. Unlike the other list adapters here, it has no null guard, so the list
 * must be non-null.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.PriseLevelBO;

import java.util.List;

public class PriseLevelAdapter extends BaseAdapter {
	private Context context;
	private List<PriseLevelBO> levels;

	public PriseLevelAdapter(Context context, List<PriseLevelBO> levels) {
		this.context = context;
		this.levels = levels;
	}

	@Override
	public int getCount() {
		// getCount, getItem and getView all index the list directly, so any position passed in
		// must be within its size.
		return levels.size();
	}

	@Override
	public Object getItem(int position) {
		return levels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriseLevelBO level = levels.get(position);

		PriseLevelViewHolder holder = null;
		// Inflates once per new row and caches the three TextViews in the tag for reuse on
		// recycled rows.
		if (convertView == null) {
			holder = new PriseLevelViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.game_level_item_layout, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.prise_name_tv);
			holder.levelTv = (TextView) convertView.findViewById(R.id.prise_level_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.prise_price_tv);

			convertView.setTag(holder);
		} else {
			holder = (PriseLevelViewHolder) convertView.getTag();
		}

		// A null entry skips binding entirely.
		if (level != null) {
			holder.levelTv.setText(level.priseLevel);
			holder.nameTv.setText(level.priseName);
			// Concatenating an empty string converts the amount to text before it is set.
			holder.priceTv.setText(level.priseMoney + "");
		}
		return convertView;
	}

	private class PriseLevelViewHolder {
		public TextView nameTv;
		public TextView levelTv;
		public TextView priceTv;
	}
}
