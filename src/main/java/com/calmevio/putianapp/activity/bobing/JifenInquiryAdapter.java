/*
 * Binds a list of BobingJifenInquiryBO records to rows showing member name, time, score and rank.
 * Recycled rows reuse the views cached in a ViewHolder2 tag, and the logged-in user's row is drawn
 * in red while every other row is white.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.BobingJifenInquiryBO;

import java.util.List;

public class JifenInquiryAdapter extends BaseAdapter {
	private Context context;
	private List<BobingJifenInquiryBO> items;

	public JifenInquiryAdapter(Context context, List<BobingJifenInquiryBO> items) {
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
		// The position doubles as the id, so ids follow list order rather than the records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BobingJifenInquiryBO mBO = items.get(position);
		ViewHolder2 viewHolder = null;
		// A new row is inflated without a parent and its four TextViews are cached in the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bobing_jifeninquiry_item_list, null);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.win_winner);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.win_time);
			viewHolder.jifenView = (TextView) convertView
					.findViewById(R.id.win_jifen);
			viewHolder.rankView = (TextView) convertView
					.findViewById(R.id.win_rank);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}

		// Both colour branches set all four views, so a recycled row never keeps another row's red
		// highlight; a null record leaves the reused row's old text.
		if (mBO != null) {
			if (App.currentUser != null
					&& mBO.member_id == App.currentUser.getUserId()) {
				viewHolder.nameView.setTextColor(Color.parseColor("#ff0000"));
				viewHolder.timeView.setTextColor(Color.parseColor("#ff0000"));
				viewHolder.jifenView.setTextColor(Color.parseColor("#ff0000"));
				viewHolder.rankView.setTextColor(Color.parseColor("#ff0000"));
			} else {
				viewHolder.nameView.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.timeView.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.jifenView.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.rankView.setTextColor(Color.parseColor("#ffffff"));
			}

			viewHolder.nameView.setText(mBO.member_name);
			viewHolder.timeView.setText(mBO.score_time);
			viewHolder.jifenView.setText(mBO.score_num);
			viewHolder.rankView.setText(mBO.score_rank);
		}

		return convertView;
	}

	static class ViewHolder2 {
		public TextView nameView;
		public TextView timeView;
		public TextView jifenView;
		public TextView rankView;
	}
}
