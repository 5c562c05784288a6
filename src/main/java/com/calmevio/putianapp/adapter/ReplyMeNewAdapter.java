/*
 * Binds TieZiBO replies to replyme_list_item rows, but avatars go through
 * ImageLoaderHelper.displayImage2 and a tap on reply_layout calls showPopup on TabReplyMeNew. The
 * constructor's context must therefore be a TabReplyMeNew, or the cast in the click handler throws
 * ClassCastException.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.TabReplyMeNew;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;

import java.util.List;

public class ReplyMeNewAdapter extends BaseAdapter {
	private List<TieZiBO> replies;
	private Context context;

	/**
	 * Only stores its arguments; no loader is created here, because image loading goes through
	 * ImageLoaderHelper.
	 */
	public ReplyMeNewAdapter(Context context, List<TieZiBO> replies) {
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids do not stay with items when the list is
		// reordered or shortened.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TieZiBO bo = replies.get(position);
		ReplyMeNewViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.replyme_list_item, null);
			holder = new ReplyMeNewViewHolder();
			holder.replyLayout = (RelativeLayout)convertView.findViewById(R.id.reply_layout);
			holder.replyTime = (TextView) convertView
					.findViewById(R.id.tiezitime_tv);
			holder.tieziIcon = (ImageView) convertView
					.findViewById(R.id.tiezi_iv);
			holder.userName = (TextView) convertView
					.findViewById(R.id.username_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ReplyMeNewViewHolder) convertView.getTag();
		}
		// A null item leaves the recycled row's old texts, image and click listener in place.
		if (bo != null) {
			holder.replyTime.setText(bo.replyDate);
			ImageLoaderHelper.displayImage2(bo.userAvatar, holder.tieziIcon);
			holder.userName.setText(bo.userName);
			holder.content.setText(bo.content);
			holder.title.setText("原文：" + bo.title);
			// Rebinding the listener on each call ties the popup to this row's current position,
			// not the position it had when the view was inflated.
			holder.replyLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TabReplyMeNew)context).showPopup(position, v);
				}
			});
		}
		return convertView;
	}

	static class ReplyMeNewViewHolder {
		public RelativeLayout replyLayout;
		public TextView replyTime;
		public ImageView tieziIcon;
		public TextView userName;
		public TextView content;
		public TextView title;
	}
}
