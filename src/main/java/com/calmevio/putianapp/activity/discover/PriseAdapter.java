/*
 * Lists rewards from PriseBO records in recycled rows. Each row shows the reward name after a
 * fixed text prefix and a date formatted from its priseTime.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.PriseBO;
import com.calmevio.putianapp.util.TextAndTimeUtils;

import java.util.List;

public class PriseAdapter extends BaseAdapter {
	private Context context;
	private List<PriseBO> prises;

	public PriseAdapter(Context context, List<PriseBO> prises) {
		this.context = context;
		this.prises = prises;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return prises != null ? prises.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position yields null rather than an exception.
		return prises != null && prises.size() > position ? prises.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Indexed directly, so the position must be within the list that getCount reported.
		PriseBO prise = prises.get(position);

		PriseViewHolder holder = null;
		// The first bind inflates the row and caches its two TextViews in the tag, and later binds
		// reuse them.
		if (convertView == null) {
			holder = new PriseViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.instruction_item_layout, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.prise_name_tv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.prise_date_tv);

			convertView.setTag(holder);
		} else {
			holder = (PriseViewHolder) convertView.getTag();
		}

		// Only a non-null record updates the row. The name gets a fixed prefix, and the time goes
		// through TextAndTimeUtils.formatDate.
		if (prise != null) {
			holder.nameTv.setText("获得奖励" + prise.priseName);
			holder.dateTv.setText(TextAndTimeUtils.formatDate(prise.priseTime));
		}
		return convertView;
	}

	private class PriseViewHolder {
		public TextView nameTv;
		public TextView dateTv;
	}
}
