/*
 * Lists winner records in a ListView, one row each with date, points, rank and prize. Row views
 * are inflated once and reused through a holder kept in the view tag.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.BobingWinnersInquiryBO;

import java.util.List;

public class WinnersInquiryAdapter  extends BaseAdapter {
	private Context context;
	private List<BobingWinnersInquiryBO> winnersList;

	public WinnersInquiryAdapter(Context context, List<BobingWinnersInquiryBO> winnersList){
		this.context = context;
		this.winnersList = winnersList;
	}
	
	@Override
	public int getCount() {
		// The list reference is kept as passed and never checked, so it must not be null.
		return winnersList.size();
	}

	@Override
	public Object getItem(int position) {
		return winnersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		BobingWinnersInquiryBO bo = winnersList.get(position);
		WinnersInquiryHolder winnersInquiryHolder;
		
		// A row is inflated only when no reusable view is passed in, and its holder caches the
		// four text views.
		if (view == null) {
			winnersInquiryHolder = new WinnersInquiryHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bobing_winnersinquiry_item_list, null);
			winnersInquiryHolder.timeView = (TextView)view.findViewById(R.id.win_time);
			winnersInquiryHolder.jifenView = (TextView)view.findViewById(R.id.win_jifen);
			winnersInquiryHolder.rankView = (TextView)view.findViewById(R.id.win_rank);
			winnersInquiryHolder.jiangpinView = (TextView)view.findViewById(R.id.win_jiangpin);
			view.setTag(winnersInquiryHolder);
		}else{
			winnersInquiryHolder = (WinnersInquiryHolder) view.getTag();
		}
		
		// When a record is null, a reused view keeps the text of the row it showed before.
		if(bo != null){
			winnersInquiryHolder.timeView.setText(bo .score_date);
			winnersInquiryHolder.jifenView.setText(bo.score_num);
			winnersInquiryHolder.rankView.setText(bo.score_rank);
			winnersInquiryHolder.jiangpinView.setText(bo.score_prize);
		}
		return view;
	}
	
	static class WinnersInquiryHolder{
		public TextView timeView;
		public TextView jifenView;
		public TextView rankView;
		public TextView jiangpinView;
	}
}
