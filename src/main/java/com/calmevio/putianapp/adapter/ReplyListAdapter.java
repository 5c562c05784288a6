/*
 * Binds the user's replies (TieZiBO) to myreply_list_item rows showing reply date, reply text and
 * the original post's title. Each row's text views are cached in a ReplyViewHolder stored as the
 * view tag. ReplyContentAdapter uses the same layout but passes text through EmojiSpanBuilder;
 * here the reply text is set as plain text.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.TieZiBO;

import java.util.List;

/**
 * 用户回复列表的适配器
 *
 */
public class ReplyListAdapter extends BaseAdapter {
	private Context context;
	private List<TieZiBO> replyList;
	
	public ReplyListAdapter(Context context, List<TieZiBO> replyList) {
		this.context = context;
		this.replyList = replyList;
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Entries are read straight from the caller's list at each bind, so edits to that list
		// show once the view is redrawn.
		TieZiBO tieZiBO = replyList.get(position);
		ReplyViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myreply_list_item, null);
			holder = new ReplyViewHolder();
			holder.timeView = (TextView)convertView.findViewById(R.id.tiezitime_tv); // 帖子时间
			holder.contentView = (TextView)convertView.findViewById(R.id.content_tv); // 帖子内容
			holder.titleView = (TextView)convertView.findViewById(R.id.title_tv); // 原文标题
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder)convertView.getTag();
		}
		
		// Content and date are set directly. The title sits behind the 原文： prefix, and a null
		// title renders as 原文：null through string concatenation.
		if (tieZiBO != null) {
			// 帖子时间
			holder.timeView.setText(tieZiBO.replyDate);
			// 帖子内容
			holder.contentView.setText(tieZiBO.content);
			// 原文标题
			holder.titleView.setText("原文：" + tieZiBO.title);
		}
		return convertView;
	}
	
	static class ReplyViewHolder {
		public TextView timeView; // 帖子时间
		public TextView contentView; // 帖子内容
		public TextView titleView; // 原文标题
	}
}
