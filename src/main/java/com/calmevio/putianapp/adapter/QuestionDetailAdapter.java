/*
 * Shows a question's conversation thread, one row per MyQuestionDetailBO, labelling each row as
 * the official reply, the original question or a follow-up. User rows may carry an image grid,
 * bound through a fresh ImageGridAdapter. Tapping a grid image opens ImagePagerActivity at that
 * image. Row views are cached in a QuestionDetailViewHolder kept as the view tag.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.model.MyQuestionDetailBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

/**
 * 浦天问浦天客服道的详细情况
 */
public class QuestionDetailAdapter extends BaseAdapter {
	private Context context;
	private List<MyQuestionDetailBO> details;
	private DisplayMetrics displayMetrics;
	
	public QuestionDetailAdapter(Context context, List<MyQuestionDetailBO> details, DisplayMetrics displayMetrics) {
		this.context = context;
		this.details = details;
		this.displayMetrics = displayMetrics;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// final so the grid's click listener can still reach this entry's image list after getView
		// returns.
		final MyQuestionDetailBO detail = details.get(position);
		QuestionDetailViewHolder  holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_question_detail_list_item, null);
			holder = new QuestionDetailViewHolder();
			holder.whoView = (TextView)convertView.findViewById(R.id.who_tv); // 谁说的
			holder.contentView = (TextView)convertView.findViewById(R.id.content_tv); // 内容
			holder.requestTimeView = (TextView)convertView.findViewById(R.id.request_time_tv); // 请求时间
			holder.gridView = (GridView)convertView.findViewById(R.id.grid_view); // 网格图片
			holder.timeView = (TextView)convertView.findViewById(R.id.time_tv); // 回复时间
			convertView.setTag(holder);
		} else {
			holder = (QuestionDetailViewHolder)convertView.getTag();
		}
		
		if (detail != null) {
			// 谁说的
			if (detail.flag == 1) {
				// flag 1 marks an official reply, shown with an orange label. Its request time and
				// image grid are hidden, since those belong only to the user's own entries.
				holder.whoView.setTextColor(Color.parseColor("#fd7f44"));
				holder.whoView.setText("官方回复：");
				// 请求时间
				holder.requestTimeView.setVisibility(View.GONE);
				// 网格图片
				holder.gridView.setVisibility(View.GONE);
			} else {
				holder.whoView.setTextColor(Color.parseColor("#3d9adf"));
				// Only the first row is the original question; every later user row is labelled a
				// follow-up.
				if (position == 0) {
					holder.whoView.setText("我的提问：");
				} else {
					holder.whoView.setText("我的追问：");
				}
				// 请求时间
				if (!TextUtils.isEmpty(detail.request_time)) {
					holder.requestTimeView.setVisibility(View.VISIBLE);
					holder.requestTimeView.setText(detail.request_time);
				} else {
					holder.requestTimeView.setVisibility(View.GONE);
				}
				// 网格图片
				if (detail.listStr != null && detail.listStr.size() > 0) {
					holder.gridView.setVisibility(View.VISIBLE);
					// A new ImageGridAdapter is built on each bind, so a recycled row's grid
					// always shows this entry's images.
					ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, detail.listStr, displayMetrics);
					holder.gridView.setAdapter(imageGridAdapter);
					// gridview的点击事件
					holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							// putStringArrayListExtra takes an ArrayList, so listStr's declared
							// type must be ArrayList<String>.
							intent.putStringArrayListExtra("images", detail.listStr);
							intent.putExtra("image_index", position);
							intent.putExtra("had_save", 0);
							UiUtils.startIntent((Activity)context, intent);
						}
					});
				} else {
					holder.gridView.setVisibility(View.GONE);
				}
			}
			// 内容
			holder.contentView.setText(detail.content);
			// 回复时间
			if (detail.create_time != null&&  !TextUtils.isEmpty(detail.create_time)) {
				holder.timeView.setVisibility(View.VISIBLE);
				// Long.parseLong throws NumberFormatException for a non-numeric create_time. The
				// formatted result then loses its last three characters.
				String time = AppUtils.formatDateTime(Long.parseLong(detail.create_time), false);
				holder.timeView.setText(time.substring(0, time.length() - 3));
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	static class QuestionDetailViewHolder {
		public TextView whoView; // 谁说的
		public TextView contentView; // 内容
		public TextView requestTimeView;// 请求时间
		public GridView gridView; // 网格图片
		public TextView timeView; // 回复时间
	}
}
