/*
 * Binds a list of the user's replies (TieZiBO) to myreply_list_item rows showing reply date, reply
 * text and the original post's title. Reply text is passed through EmojiSpanBuilder before
 * display. Row views are cached in a ReplyContentViewHolder kept as the view tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.text.EmojiSpanBuilder;

import java.util.List;

/**
 * 帖子回复的适配器
 *
 */
public class ReplyContentAdapter extends BaseAdapter {
	private Context context;
	private List<TieZiBO> replyList;
	
	public ReplyContentAdapter(Context context, List<TieZiBO> replyList) {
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
		TieZiBO tieZiBO = replyList.get(position);
		ReplyContentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myreply_list_item, null);
			holder = new ReplyContentViewHolder();
			holder.timeView = (TextView)convertView.findViewById(R.id.tiezitime_tv); // 帖子时间
			holder.contentView = (TextView)convertView.findViewById(R.id.content_tv); // 帖子内容
			holder.titleView = (TextView)convertView.findViewById(R.id.title_tv); // 原文标题
			convertView.setTag(holder);
		} else {
			holder = (ReplyContentViewHolder)convertView.getTag();
		}
		
		// The title is shown behind the 原文： prefix, and Java string concatenation turns a null
		// title into 原文：null.
		if (tieZiBO != null) {
			// 帖子时间
			holder.timeView.setText(tieZiBO.replyDate);
			// 帖子内容
			if (!TextUtils.isEmpty(tieZiBO.content)) {
				// Only non-empty content is passed to EmojiSpanBuilder. Empty or null content is
				// written as an empty string, so a recycled row loses its old text.
				holder.contentView.setText(EmojiSpanBuilder.build(context, tieZiBO.content, 14));
			} else {
				holder.contentView.setText("");
			}
			// 原文标题
			holder.titleView.setText("原文：" + tieZiBO.title);
		}
		return convertView;
	}
	
	static class ReplyContentViewHolder {
		public TextView timeView; // 帖子时间
		public TextView contentView; // 帖子内容
		public TextView titleView; // 原文标题
	}
}
