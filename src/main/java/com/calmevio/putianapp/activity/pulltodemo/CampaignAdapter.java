/*
 * Shows campaign image items in a list, each row loading its picture from item.url through
 * Universal Image Loader and setting item.title as its text. The item list is held by reference
 * from the activity, so the activity can append or clear entries and call notifyDataSetChanged
 * without building a new adapter. Load failures are reported as short toasts.
 */
package com.calmevio.putianapp.activity.pulltodemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;

public class CampaignAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageItem2> items;
	/**
	 * One options object shared by all rows: the same drawable stands in while loading, for an
	 * empty URI and on failure, results are cached in memory and on disk, and RGB_565 decoding
	 * takes two bytes per pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions displayOptions;

	public CampaignAdapter(ArrayList<ImageItem2> items, Context context) {
		this.items = items;
		this.context = context;

		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loding)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loding)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loding)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return items != null ? items.size() : 0;
	}

	/**
	 * getItem and getItemId carry no data, so click listeners get only a position and must read
	 * the item from the shared list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItem2 item = items.get(position);
		ViewHolder2 holder = null;

		// Rows are inflated only when no recycled view is offered; the holder kept in the tag
		// saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_campaign_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.activity_iv);
			holder.titleView = (TextView) convertView.findViewById(R.id.vote_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		if (item != null) {
			// 注意传入的holder.imageView
			ImageLoader.getInstance().displayImage(item.url, holder.imageView, displayOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							// Each listed failure type maps to a message; any other type leaves
							// message null, so the isEmpty check shows no toast.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "can not be decoding";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "内存不足";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							default:
								break;
							}
							if (!TextUtils.isEmpty(message)) {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			// Set on every bind, replacing whatever listener a recycled row carried.
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UiUtils.showMessage(context, "image click");
				}

			});

			holder.titleView.setText(item.title);
		}
		return convertView;
	}

	 static class ViewHolder2 {
	        public ImageView imageView;
	        public TextView titleView;
	    }
}
