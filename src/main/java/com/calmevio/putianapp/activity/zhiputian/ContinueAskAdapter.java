/*
 * Supplies rows for a list of ContinueAskOrAnswerBO entries, reusing the same answer_item_layout
 * as the answer list. Each newly inflated row has its avatar made invisible and its state label
 * and bottom bar removed, and its holder is stored in the view's tag for reuse. getView reads
 * nothing from the items, so the list only sets how many rows appear.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ContinueAskOrAnswerBO;

import java.util.List;

public class ContinueAskAdapter extends BaseAdapter {

	private List<ContinueAskOrAnswerBO> items;
	private Context context;

	public ContinueAskAdapter(Context context, List<ContinueAskOrAnswerBO> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for a null list or an out-of-range position.
		return items != null && items.size() > position ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContinueHolder holder;
		// Inflation and view lookup happen only for a new row; recycled rows bring their holder in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.answer_item_layout, null);
			holder = new ContinueHolder();
			holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
			holder.userNameTv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.userTitleTv = (TextView) convertView
					.findViewById(R.id.user_title_tv);
			holder.answerContentTv = (TextView) convertView
					.findViewById(R.id.answer_content_tv);
			holder.questionStateTv = (TextView) convertView
					.findViewById(R.id.question_state_tv);
			holder.goodCountTv = (TextView) convertView
					.findViewById(R.id.good_count_tv);
			holder.continueAskTv = (TextView) convertView
					.findViewById(R.id.continue_ask_tv);
			holder.answerTimeTv = (TextView) convertView
					.findViewById(R.id.answer_time_tv);
			holder.bottomLayout = (RelativeLayout) convertView
					.findViewById(R.id.botton_layout);
			holder.goodLayout = (LinearLayout) convertView
					.findViewById(R.id.good_layout);

			// These settings are applied only at inflation, and they persist on recycled rows
			// because every row was inflated by this branch. INVISIBLE keeps the avatar's space so
			// the text stays indented, while GONE also frees the space of the state label and the
			// bottom bar.
			holder.headerIv.setVisibility(View.INVISIBLE);
			holder.questionStateTv.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ContinueHolder) convertView.getTag();			
		}
		

		return convertView;
	}

	/**
	 * Cache of one row's child views, kept in the row's tag.
	 */
	private class ContinueHolder {
		public ImageView headerIv;					// 头像
		public TextView userNameTv;					// 昵称
		public TextView userTitleTv;				// 用户称号
		public TextView answerContentTv;			// 回答内容
		public TextView questionStateTv; 
		public TextView goodCountTv; 
		public TextView continueAskTv;
		public TextView answerTimeTv;				// 回答时间
		public RelativeLayout bottomLayout;
		public LinearLayout goodLayout;
	}
}
