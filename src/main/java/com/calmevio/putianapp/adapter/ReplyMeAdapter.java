/*
 * Binds TieZiBO replies to replyme_list_item rows showing the reply time, poster avatar, user
 * name, reply text and the quoted original title. Tapping a row's reply_layout calls showPopup on
 * the hosting TabReplyMe with the row position. The adapter must therefore be constructed with
 * that activity as its context.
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
import com.calmevio.putianapp.activity.TabReplyMe;
import com.calmevio.putianapp.model.TieZiBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ReplyMeAdapter extends BaseAdapter {
	private List<TieZiBO> replies;
	private Context context;
	private FinalBitmap imageLoader;

	public ReplyMeAdapter(Context context, List<TieZiBO> replies) {
		this.context = context;
		this.replies = replies;
		// A single FinalBitmap loader is created per adapter, with separate drawables for loading
		// and for failure.
		imageLoader = FinalBitmap.create(context).configLoadfailImage(
				R.drawable.youhui_list_wutu).configLoadingImage(R.drawable.youhui_list_loding);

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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TieZiBO bo = replies.get(position);
		ReplyMeViewHolder holder = null;
		// Inflating with a null parent drops the root's layout_ attributes from the XML, so those
		// values have no effect on the row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.replyme_list_item, null);
			holder = new ReplyMeViewHolder();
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
			holder = (ReplyMeViewHolder) convertView.getTag();
		}
		if (bo != null) {
			holder.replyTime.setText(bo.replyDate);
			imageLoader.display(holder.tieziIcon, bo.userAvatar);
			holder.userName.setText(bo.userName);
			holder.content.setText(bo.content);
			// The original post's title is shown behind a fixed prefix label.
			holder.title.setText("原文：" + bo.title);
			// A fresh listener is set on every bind. This way a recycled row reports its current
			// position, captured through the final parameter, and not the one it was first
			// inflated for.
			holder.replyLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TabReplyMe)context).showPopup(position, v);
				}
			});
		}
		return convertView;
	}

	static class ReplyMeViewHolder {
		public RelativeLayout replyLayout;
		public TextView replyTime;
		public ImageView tieziIcon;
		public TextView userName;
		public TextView content;
		public TextView title;
	}
}
