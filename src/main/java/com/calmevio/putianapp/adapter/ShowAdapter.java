/*
 * Binds ShowBO posts to show_putian_news_item_layout rows with a thumbnail, top/hot badges, a
 * label icon, title, content, visit and reply counts, and post time. Thumbnails go through the
 * shared App.imageLoader, using options built once in the constructor, and the holder in the view
 * tag caches the row's child views. Which image a row gets depends on App.networkReady and on
 * whether the address is remote or a local path.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ShowBO;
import com.calmevio.putianapp.util.AppUtils;

import java.util.List;

public class ShowAdapter extends BaseAdapter {
	private List<ShowBO> shows;
	private Context context;
	private DisplayImageOptions displayOptions;

	public ShowAdapter(Context context, List<ShowBO> shows) {
		super();
		this.context = context;
		this.shows = shows;
		// The same loding drawable stands in while loading, for an empty address and on failure.
		// Results are cached in memory and on disc, and RGB_565 uses two bytes per pixel instead
		// of four, with no alpha.
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loding)
		.showImageForEmptyUri(R.drawable.loding)
		.showImageOnFail(R.drawable.loding)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowBO bo = shows.get(position);
		ShowViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.show_putian_news_item_layout, null);
			holder = new ShowViewHolder();
			holder.header = (ImageView) convertView.findViewById(R.id.header_iv);
			holder.hotIcon = (ImageView) convertView.findViewById(R.id.hot_iv);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.top_iv);
			holder.contentTitle = (TextView) convertView
					.findViewById(R.id.content_title_tv);
			holder.content = (TextView) convertView.findViewById(R.id.content_tv);
			holder.visitNum = (TextView) convertView.findViewById(R.id.read_tv);
			holder.replyCount = (TextView) convertView
					.findViewById(R.id.follow_tv);
			holder.postTime = (TextView) convertView
					.findViewById(R.id.post_time_tv);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_iv);
			convertView.setTag(holder);
		} else {
			holder = (ShowViewHolder) convertView.getTag();
		}

		if (bo != null) {
			String url = bo.getThumbnailUrl();
			// Without network a web address shows the no-image drawable; a local file is still shown.
			if (!TextUtils.isEmpty(url) && (App.networkReady || !url.startsWith("http"))) {
				// remote thumbnails are loaded directly, anything else as a local file
				if (url.startsWith("http:") || url.startsWith("https:")) {
					App.imageLoader.displayImage(
							url, holder.header,displayOptions);
				} else {
					App.imageLoader.displayImage("file://"
									+ url, holder.header,displayOptions);
				}
			} else {
				// Reached for an empty address or, while offline, for any address starting with
				// "http".
				holder.header.setImageResource(R.drawable.youhui_list_wutu);
			}
			
			// "top" shows only the ding badge and "top|hot" shows both. "hot" hides only the top
			// badge, and any other or empty rating hides both. Each branch logs the title at
			// verbose level.
			if (!TextUtils.isEmpty(bo.getNewsTopRating())) {
				holder.hotIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setVisibility(View.VISIBLE);
				if ("top".equals(bo.getNewsTopRating())) {
					holder.hotIcon.setVisibility(View.GONE);
					DebugLogger.verbose("顶", bo.getTitle());
					holder.topIcon.setBackgroundResource(R.drawable.ding);
				} else if("top|hot".equals(bo.getNewsTopRating())){
					DebugLogger.verbose("顶|精", bo.getTitle());
					holder.hotIcon.setBackgroundResource(R.drawable.jing);
					holder.topIcon.setBackgroundResource(R.drawable.ding);
				} else if("hot".equals(bo.getNewsTopRating())){
					holder.topIcon.setVisibility(View.GONE);
					DebugLogger.verbose("精", bo.getTitle());
				}else{
					DebugLogger.verbose("无", bo.getTitle());
					holder.hotIcon.setVisibility(View.GONE);
					holder.topIcon.setVisibility(View.GONE);
				}
			} else {
				DebugLogger.verbose("无", bo.getTitle());
				holder.hotIcon.setVisibility(View.GONE);
				holder.topIcon.setVisibility(View.GONE);
			}

			// Labels 1 to 4 select baoliao, faxian, ganwu and yuanchuang, and any other value
			// hides the status icon.
			if (bo.getNewsLabel() == 1) {
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.baoliao);
				DebugLogger.verbose("爆料", bo.getTitle());
			} else if (bo.getNewsLabel() == 2){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.faxian);
				DebugLogger.verbose("发现", bo.getTitle());
			} else if (bo.getNewsLabel() == 3){
				holder.statusIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", bo.getTitle());
				holder.statusIcon.setBackgroundResource(R.drawable.ganwu);
			} else if (bo.getNewsLabel() == 4){
				holder.statusIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", bo.getTitle());
				holder.statusIcon.setBackgroundResource(R.drawable.yuanchuang);
			} else{
				DebugLogger.verbose("无", bo.getTitle());
				holder.statusIcon.setVisibility(View.GONE);
			}
			
			// An empty title or content is set to "" so a recycled row drops the previous post's
			// text.
			if (!TextUtils.isEmpty(bo.getTitle())) {
				holder.contentTitle.setText(bo.getTitle());
			}else{
				holder.contentTitle.setText("");
			}

			if (!TextUtils.isEmpty(bo.getContent())) {
				holder.content.setText(bo.getContent());
			}else{
				holder.content.setText("");
			}

			// The counts are turned into strings first, because an int argument to setText would
			// be read as a resource id.
			holder.visitNum.setText(bo.getVisitNum()+"");
			holder.replyCount.setText(bo.getReplyCount()+"");
			holder.postTime.setText(AppUtils.formatDateTime(bo.getPostTime(),
				false));
		}
		return convertView;
	}

	/**
	 * Caches the child views found once at inflation so rebinding skips findViewById.
	 */
	static class ShowViewHolder {
		public ImageView header;
		public ImageView hotIcon;
		public ImageView topIcon;
		public TextView contentTitle;
		public TextView content;
		public TextView visitNum;
		public TextView replyCount;
		public TextView postTime;
		public ImageView statusIcon;
	}
}
