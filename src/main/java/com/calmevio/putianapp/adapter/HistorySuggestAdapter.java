/*
 * Binds a list of MyHistroySuggestBO records to rows of the myhistroy_question_list_item layout.
 * Each row shows a solved or unsolved icon, the suggestion text, a reply line and a trimmed
 * timestamp. getView inflates a row once and caches its four child views in a
 * HistorySuggestViewHolder stored as the view tag. On reuse it pulls the holder back from the tag
 * before rebinding. The reply line is picked differently for processed (is_proc == 1) and
 * unprocessed records.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltezo.util.NumberParser;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.MyHistroyMoreSuggestBO;
import com.calmevio.putianapp.model.MyHistroySuggestBO;
import com.calmevio.putianapp.util.AppUtils;

import java.util.List;

/**
 * 我的历史建议列表
 */
public class HistorySuggestAdapter extends BaseAdapter {
	private Context context;
	private List<MyHistroySuggestBO> historyList;
	
	public HistorySuggestAdapter(Context context, List<MyHistroySuggestBO> historyList) {
		this.context = context;
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHistroySuggestBO historyBO = historyList.get(position);
		HistorySuggestViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myhistroy_question_list_item, null);
			holder = new HistorySuggestViewHolder();
			holder.questionIcon = (ImageView)convertView.findViewById(R.id.question_iv); // 问与答图标
			holder.contentView = (TextView)convertView.findViewById(R.id.content_tv);// 内容
			holder.requestContentView = (TextView)convertView.findViewById(R.id.request_content_tv); // 回复内容
			holder.timeView = (TextView)convertView.findViewById(R.id.time_tv); // 时间
			convertView.setTag(holder);
		} else {
			holder = (HistorySuggestViewHolder)convertView.getTag();
		}
		
		if (historyBO != null) {
			// Cleared first because the row may be a recycled view still holding another record's
			// reply, and every branch below sets text only when it has something to show.
			holder.requestContentView.setText("");
			if (historyBO.is_proc == 1) {
				holder.questionIcon.setImageResource(R.drawable.tips_icon_solve);
				//多条建议
				String  suggest="";
				if (historyBO.more_suggest != null && historyBO.more_suggest.size() > 0) {
					// Walks from the last entry to the first and overwrites suggest on every
					// match, so the lowest-index processed entry with content wins. For example,
					// if entries 0 and 2 both qualify, entry 2 is taken first and then replaced by
					// entry 0.
					for (int i = historyBO.more_suggest.size()-1; i >= 0 ; i--) {
						MyHistroyMoreSuggestBO moreSuggest = historyBO.more_suggest.get(i);
						if (moreSuggest != null && moreSuggest.is_proc == 1 && moreSuggest.proc_info != null 
								&& !TextUtils.isEmpty(moreSuggest.proc_info.content)) {
							suggest = moreSuggest.proc_info.content;
						}
					}
				}
				if (!TextUtils.isEmpty(suggest)) {
					holder.requestContentView.setText(suggest);
				}else {
					// If proc_info is null the reply view is not set and stays empty.
					if (historyBO.proc_info!=null) {
						holder.requestContentView.setText(historyBO.proc_info.content);
					}
				}
			} else {
				holder.questionIcon.setImageResource(R.drawable.tips_icon_unsolve);
				 if (!TextUtils.isEmpty(historyBO.content_extend)) {
						holder.requestContentView.setText(historyBO.content_extend);
					}else {
						if (historyBO.proc_info!=null) {
							holder.requestContentView.setText(historyBO.proc_info.content);
						}
					}
			}
			holder.contentView.setText(historyBO.content);
			if (!TextUtils.isEmpty(historyBO.create_time)) {
				// create_time is parsed as a number and formatted, and the last three characters
				// of the result are cut off. The formatted string must therefore be at least three
				// characters long, or substring throws.
				String time = AppUtils.formatDateTime(NumberParser.parseLong(historyBO.create_time),false);
				holder.timeView.setText(time.substring(0, time.length()-3));
			}
		}
		return convertView;
	}
	
	static class HistorySuggestViewHolder {
		public ImageView questionIcon; // 问与答图标
		public TextView contentView; // 内容
		public TextView requestContentView; // 回复内容
		public TextView timeView;//时间
	}
}
