/*
 * Renders the main list of posts from a shared list of ShowPutianMainBO, which mixes items from
 * the server with items stored locally. Each row shows a thumbnail, title, content, read and reply
 * counts, and post time, plus badges chosen from newsTopRating and the news label. Tapping a row
 * saves its position in ShowPutianFragmentActivity.clickedPosition, then opens
 * ShowPutianDetialActivityNew with either the item id or the whole item. Rows whose send status is
 * 2 or 4 show a panel that opens a dialog. From there the item is either resubmitted through
 * ShowPutianPostIntentService or deleted. Both choices write to App.database and remove the row
 * from the list.
 */
package com.calmevio.putianapp.activity.showputian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

@SuppressLint("NewApi")
public class ShowPutianMainAdapter extends BaseAdapter {
	private List<ShowPutianMainBO> data;
	private Context context;
	private Fragment fragment;
	private DisplayImageOptions options;

	public ShowPutianMainAdapter(Context context, List<ShowPutianMainBO> data) {
		this.context = context;
		this.data = data;
		// Shared by every row. The same loading drawable covers the stub, an empty URI and a
		// failure, and images are cached in memory and on disk. RGB_565 uses two bytes per pixel
		// instead of four, so a 100 by 100 thumbnail takes 20,000 bytes rather than 40,000.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loding).showImageForEmptyUri(R.drawable.loding).showImageOnFail(R.drawable.loding).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		final ShowPutianMainBO item = data.get(position);
		MainItemHolder holder = null;
		// A fresh row is inflated and its views are cached in a holder. A recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_main_zhuanti_item_layout, null);
			holder = new MainItemHolder();

			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
			holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title_tv);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);
			holder.jingIv = (ImageView) convertView.findViewById(R.id.jing_iv);
			holder.dingIv = (ImageView) convertView.findViewById(R.id.ding_iv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.readTv = (TextView) convertView.findViewById(R.id.read_tv);
			holder.replyTv = (TextView) convertView.findViewById(R.id.reply_tv);
			holder.postTimeTv = (TextView) convertView.findViewById(R.id.post_time_tv);
			holder.postFailedLayout = (RelativeLayout) convertView.findViewById(R.id.post_faild_layout);

			convertView.setTag(holder);
		} else {
			holder = (MainItemHolder) convertView.getTag();
		}

		// A null entry gets no binding, so the row keeps whatever the recycled or newly inflated
		// view already shows.
		if (null != item) {

			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Status 0 passes only the id, under "data". Every other status passes the
					// whole item under "info" with "is_bd" set, which means ShowPutianMainBO must
					// be Serializable or Parcelable.
					if (item.getSendStatus()==0) {
						ShowPutianFragmentActivity.clickedPosition = position;
						Intent intent = new Intent(context, com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
						intent.putExtra("data", item.getId());
						UiUtils.startIntent(((Activity) context), intent);
					}else { // 本地数据
						ShowPutianFragmentActivity.clickedPosition = position;
						Intent intent = new Intent(context, com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
						intent.putExtra("is_bd", true);
						intent.putExtra("info", item);
						UiUtils.startIntent(((Activity) context), intent);
					}

				}
			});

			// Only statuses 2 and 4 show the panel. The else branch hides it again when a row is
			// recycled.
			if (item.getSendStatus()==2 || item.getSendStatus()==4) { // 显示发贴失败交互提示。
				holder.postFailedLayout.setVisibility(View.VISIBLE);
			}else {
				holder.postFailedLayout.setVisibility(View.GONE);
			}

			// Copied into a final local so the inner dialog listener can reach this row's views.
			final MainItemHolder finalHolder = holder;
			holder.postFailedLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With status 2 the message is empty; with status 4 a warning text is shown.
					new AlertDialog.Builder(context).setTitle("重新发布").setMessage(item.getSendStatus()==2?"":"图片不存在或已被删除！建议删除本贴！")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("发布", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The steps run in this order: hide the panel, set status 1
									// and stamp the post time, save the row matched by its seq
									// column, then hand the item to the service.
									finalHolder.postFailedLayout.setVisibility(View.GONE);
									item.setSendStatus(1);
									item.setPostTime((int) (System.currentTimeMillis()));
									App.database.update(item, "seq='"+item.getSeq()+"'");

									Intent intent = new Intent(context, ShowPutianPostIntentService.class);
									intent.putExtra("info", item);
									context.startService(intent);

									UiUtils.showShortToast(context, "开始发布！");

									// Removing the row shifts the later rows back by one. For
									// example, removing position 2 from five items moves the old
									// item at 3 to position 2, and the refresh rebinds every row.
									data.remove(position);
									notifyDataSetChanged();
								}
							}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The dialog is dismissed explicitly, then the stored item is
									// deleted and the row is removed from the list.
									if (dialog!=null) {
										dialog.dismiss();
									} 
									App.database.delete(item);
									data.remove(position);
									UiUtils.showShortToast(context, "删除成功！");
									notifyDataSetChanged();
								}
							}).show();
				}
			});

			String thumbnailUrl = item.thumbnailUrl;
			// Without network, a web address falls back to the no-image placeholder; a local file
			// path is still shown.
			if (!TextUtils.isEmpty(thumbnailUrl) && (App.networkReady || !thumbnailUrl.startsWith("http"))) {
				if (thumbnailUrl.startsWith("http:") || thumbnailUrl.startsWith("https:")) {
					App.imageLoader.displayImage(thumbnailUrl, holder.headerIv, options);
				} else {
					App.imageLoader.displayImage("file://" + thumbnailUrl, holder.headerIv, options);
				}
			} else {
				// Also covers an empty thumbnail, so a recycled row never keeps the previous row's
				// image.
				holder.headerIv.setImageResource(R.drawable.youhui_list_wutu);
			}

			// Empty title or content clears the text on a recycled row.
			if (!TextUtils.isEmpty(item.title)) {
				holder.titleTv.setText(item.title);
			} else {
				holder.titleTv.setText("");
			}

			// Both badges start visible. Then "top" hides jingIv, "hot" hides dingIv, "top|hot"
			// keeps both, and any other value hides both.
			if (!TextUtils.isEmpty(item.newsTopRating)) {
				holder.dingIv.setVisibility(View.VISIBLE);
				holder.jingIv.setVisibility(View.VISIBLE);

				if ("top".equals(item.newsTopRating)) {
					holder.jingIv.setVisibility(View.GONE);
				} else if ("hot".equals(item.newsTopRating)) {
					holder.dingIv.setVisibility(View.GONE);
				} else if ("top|hot".equals(item.newsTopRating)) {
				} else {
					holder.dingIv.setVisibility(View.GONE);
					holder.jingIv.setVisibility(View.GONE);
				}

			} else {
				holder.dingIv.setVisibility(View.GONE);
				holder.jingIv.setVisibility(View.GONE);
			}

			// Labels 1 to 4 each choose a drawable for statusIv, and any other value hides it.
			if (item.getNewsLabel() == 1) {
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setBackgroundResource(R.drawable.baoliao);
			} else if (item.getNewsLabel() == 2) {
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setBackgroundResource(R.drawable.faxian);
			} else if (item.getNewsLabel() == 3) {
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setBackgroundResource(R.drawable.ganwu);
			} else if (item.getNewsLabel() == 4) {
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setBackgroundResource(R.drawable.yuanchuang);
			} else {
				holder.statusIv.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.content)) {
				holder.contentTv.setText(item.content);
			} else {
				holder.contentTv.setText("");
			}

			// Appending "" gives setText a string. A bare int would be read as a resource id.
			holder.readTv.setText(item.visitNum + "");
			holder.replyTv.setText(item.replyCount + "");

			holder.postTimeTv.setText(item.postTimeFormat);

		}
		return convertView;
	}

	/**
	 * Caches the eleven child views of one row so that lookups happen only when the row is
	 * inflated.
	 */
	static class MainItemHolder {
		public RelativeLayout contentLayout;
		public ImageView headerIv;
		public TextView titleTv;
		public ImageView statusIv;
		public ImageView jingIv;
		public ImageView dingIv;
		public TextView contentTv;
		public TextView readTv;
		public TextView replyTv;
		public TextView postTimeTv;
		public RelativeLayout postFailedLayout;

	}

}
