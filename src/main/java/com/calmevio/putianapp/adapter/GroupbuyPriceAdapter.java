/*
 * Lists group-buy price tiers, one row per GroupbuyPriceBO, each showing a participant-count range
 * and the price it gives. Rows are inflated once, and their three TextViews are cached in a
 * ViewHolder2 tag and refilled on every getView.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.GroupbuyPriceBO;

import java.util.List;

public class GroupbuyPriceAdapter extends BaseAdapter {

	private Context context;
	private List<GroupbuyPriceBO> prices;

	public GroupbuyPriceAdapter(Context context, List<GroupbuyPriceBO> prices) {
		this.context = context;
		this.prices = prices;
	}

	@Override
	public int getCount() {
		return prices.size();
	}

	@Override
	public Object getItem(int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupbuyPriceBO groupbuyPriceBO = prices.get(position);
		ViewHolder2 holder2;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.groupbuy_price_item, null);
			holder2 = new ViewHolder2();
			holder2.lowerNumView = (TextView) convertView
					.findViewById(R.id.lowerNum_tv);
			holder2.upperNumView = (TextView) convertView
					.findViewById(R.id.upperNum_tv);
			holder2.priceView = (TextView) convertView
					.findViewById(R.id.price_tv);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		// A row reads as the lower bound, then either "-upper" or an open-ended phrase, then the
		// price. For example, lowerNum 5 and upperNum 10 give "5" and "-10人报名参加,".
		holder2.lowerNumView.setText(String.valueOf(groupbuyPriceBO.getLowerNum()));
		// An upper number of 0 or below marks a tier with no upper limit, so the text changes to
		// the "and above" phrase.
		if (groupbuyPriceBO.getUpperNum() > 0) {
			holder2.upperNumView.setText("-" + String.valueOf(groupbuyPriceBO.getUpperNum()) + "人报名参加,");
		} else {
			holder2.upperNumView.setText("以上人报名参加,");
		}
		// The price is joined into a fixed phrase as String.valueOf gives it, with no extra
		// formatting.
		holder2.priceView.setText("可享" + String.valueOf(groupbuyPriceBO.getPrice()) + "元团购价");
		return convertView;
	}

	static class ViewHolder2 {
		public TextView lowerNumView;
		public TextView upperNumView;
		public TextView priceView;
	}

}
