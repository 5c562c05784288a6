/*
 * Lists the user's prize records. Each LotteryMyAwardBO fills one row with its formatted win time
 * and its prize name, and inflated rows are reused through a holder stored in the view tag.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LotteryMyAwardBO;
import com.calmevio.putianapp.util.AppUtils;

import java.util.List;

/**
 * 中奖记录列表
 */
public class MyAwardAdapter extends BaseAdapter{
	private Context context;
	private List<LotteryMyAwardBO> awards;
	
	public MyAwardAdapter(Context context, List<LotteryMyAwardBO> awards) {
		this.context = context;
		this.awards = awards;
	}

	@Override
	public int getCount() {
		return awards.size();
	}

	@Override
	public Object getItem(int position) {
		return awards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Looks the record up before the row is built, so a position beyond the list throws here.
		LotteryMyAwardBO award = awards.get(position);
		AwardViewHolder awardViewHolder = null;
		if(convertView == null) {
			awardViewHolder = new AwardViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_myaward_item_list, null);
			awardViewHolder.timeView = (TextView)convertView.findViewById(R.id.win_time);
			awardViewHolder.prizeView = (TextView)convertView.findViewById(R.id.win_jiangpin);
			convertView.setTag(awardViewHolder);
		}else {
			awardViewHolder = (AwardViewHolder)convertView.getTag();
		}
		
		// A null record leaves a recycled row showing the previous record's texts.
		if(award != null) {
			// An empty prize_time skips the time, so a reused row keeps the old time text.
			if(!TextUtils.isEmpty(award.prize_time)) {
				// prize_time must hold a numeric timestamp, or Long.parseLong throws
				// NumberFormatException. Dashes in the formatted result become dots.
				String time = AppUtils.formatDateTime(Long.parseLong(award.prize_time), false).replace("-",".");
				// Drops the last three characters of the formatted time before display.
				awardViewHolder.timeView.setText(time.subSequence(0, time.length() - 3));
			}
			awardViewHolder.prizeView.setText(award.prize_name);
		}
		
		return convertView;
	}

	static class AwardViewHolder {
		public TextView timeView, prizeView;
	}
	
}
