/*
 * Lists weekly points records in a ListView, one row for each record, showing member name, week
 * label, prize and rank. Rows that belong to the logged-in user are drawn in red and all others in
 * white. Row views are reused through a holder kept in the view tag.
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

public class JifenInquiryAdapter2 extends BaseAdapter {
	private Context context;
	private List<BobingJifenInquiryBO> jifenList;

	public JifenInquiryAdapter2(Context context, List<BobingJifenInquiryBO> jifenList){
		this.context = context;
		this.jifenList = jifenList;
		
	}
	
	@Override
	public int getCount() {
		// The constructor keeps the caller's list reference and never checks it, so the list must
		// not be null.
		return jifenList.size();
	}

	@Override
	public Object getItem(int position) {
		return jifenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		BobingJifenInquiryBO bo = jifenList.get(position);
		JifenInquiryHolder jifenInquiryHolder;
		
		// Views are inflated only when none is passed in for reuse, and the holder caches the four
		// text views.
		if (view == null) {
			jifenInquiryHolder = new JifenInquiryHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bobing_jifeninquiryweek_item_list, null);
			jifenInquiryHolder.winnerNameView = (TextView)view.findViewById(R.id.win_winner);
			jifenInquiryHolder.weekView = (TextView)view.findViewById(R.id.win_week);
			jifenInquiryHolder.jpView = (TextView)view.findViewById(R.id.win_jp);
			jifenInquiryHolder.rankView = (TextView) view.findViewById(R.id.win_rank);
			view.setTag(jifenInquiryHolder);
		}else{
			jifenInquiryHolder = (JifenInquiryHolder) view.getTag();
		}
		
		// When a record is null, a reused view keeps the text and colours of the row it showed
		// before.
		if(bo != null){
			//判断该条记录是否为当前用户，如果是，则显示为红色
			if( App.currentUser != null && bo.member_id == App.currentUser.getUserId() ){
				jifenInquiryHolder.winnerNameView.setTextColor(Color.parseColor("#ff0000"));
				jifenInquiryHolder.weekView.setTextColor(Color.parseColor("#ff0000"));
				jifenInquiryHolder.jpView.setTextColor(Color.parseColor("#ff0000"));
				jifenInquiryHolder.rankView.setTextColor(Color.parseColor("#ff0000"));
			}else{
				jifenInquiryHolder.winnerNameView.setTextColor(Color.parseColor("#ffffff"));
				jifenInquiryHolder.weekView.setTextColor(Color.parseColor("#ffffff"));
				jifenInquiryHolder.jpView.setTextColor(Color.parseColor("#ffffff"));
				jifenInquiryHolder.rankView.setTextColor(Color.parseColor("#ffffff"));
			}

			jifenInquiryHolder.winnerNameView.setText(bo.member_name);
			// The week number is wrapped in a label, for example weeks 12 gives "第12周".
			jifenInquiryHolder.weekView.setText("第"+ bo.weeks +"周");
			jifenInquiryHolder.jpView.setText(bo.score_prize);
			jifenInquiryHolder.rankView.setText(bo.score_rank);
		}
		return view;
	}
	
	static class JifenInquiryHolder{
		public TextView winnerNameView;
		public TextView weekView;
		public TextView jpView;
		public TextView rankView;
	}
}
