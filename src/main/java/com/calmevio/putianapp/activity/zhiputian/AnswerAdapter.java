/*
 * Supplies rows for a list of AnswerBO entries, inflating answer_item_layout once per new row and
 * caching its child views in a holder kept as the row's tag. The adapter holds the caller's list
 * by reference, so the row count and the items follow whatever that list contains when the list
 * view asks. For each row, getView sets only the crown icon's visibility and the user name colour,
 * both taken from the answer's is_fans flag.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AnswerBO;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {

	private List<AnswerBO> answers;
	private Context context;

	public AnswerAdapter(Context context, List<AnswerBO> answers) {
		this.answers = answers;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never asks getView for a row in that
		// case.
		return answers != null && answers.size() > 0 ? answers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is past its end.
		return answers != null && answers.size() > position ? answers
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AnswerHolder holder;
		// Only a fresh view is inflated and searched with findViewById; a recycled convertView
		// already carries its holder in the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.answer_item_layout, null);
			holder = new AnswerHolder();
			holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
			holder.crownIv = (ImageView) convertView.findViewById(R.id.ic_huangguan);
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
			convertView.setTag(holder);
		} else {
			holder = (AnswerHolder) convertView.getTag();
		}

		// Both branches set the visibility and the colour, so a recycled row that showed a crown
		// does not keep it. For example, is_fans 1 shows the crown and a #ffc70a name, while 0 or
		// any other value hides the crown with GONE and sets the name to black.
		AnswerBO answerBO = answers.get(position);
		if (answerBO != null) {
			if (answerBO.getIs_fans() == 1) {
				holder.crownIv.setVisibility(View.VISIBLE);
				holder.userNameTv.setTextColor(Color.parseColor("#ffc70a"));
			} else {
				holder.crownIv.setVisibility(View.GONE);
				holder.userNameTv.setTextColor(Color.parseColor("#000000"));
			}
		}

		return convertView;
	}

	/**
	 * Cache of one row's child views, created once per inflated row and reached again through the
	 * view's tag.
	 */
	private class AnswerHolder {
		public ImageView headerIv;
		public ImageView crownIv;
		public TextView userNameTv;
		public TextView userTitleTv;
		public TextView answerContentTv;
		public TextView questionStateTv;
		public TextView goodCountTv;
		public TextView continueAskTv;
		public TextView answerTimeTv;
		public RelativeLayout bottomLayout;
		public LinearLayout goodLayout;
	}
}
