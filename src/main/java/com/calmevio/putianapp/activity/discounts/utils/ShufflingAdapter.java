/*
 * Makes a finite ad list look endless to a gallery. getCount reports Integer.MAX_VALUE when ads
 * exist, and each position maps to a real ad by position modulo the list size. getView inflates or
 * reuses a row with one image view, fixes its height, passes the image view and the ad's url to
 * displayOptions, and reports the real index to OnPositionChangeListener. The list is the caller's
 * own object, so the caller's changes to it show here.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AdBO;

import java.util.List;

import net.tsz.afinal.a_2;

public class ShufflingAdapter extends BaseAdapter {

	private Context context;

	private List<AdBO> adList;

	private int selectedIndex = -1;

	protected OnPositionChangeListener listener = null;

	/* 图片加载 */
	private a_2 displayOptions;

	/**
	 * 构造方法
	 */
	public ShufflingAdapter(Context context, List<AdBO> ads,
			OnPositionChangeListener listener) {
		this.context = context;
		this.adList = ads;
		// Built once per adapter and reused by getView for every image.
		this.displayOptions = a_2.a(context).b(
				R.drawable.loding_gray).a(R.drawable.loding_gray);
		displayOptions.c(600);
		displayOptions.d(600);
		this.listener = listener;
	}

	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
	}
	public int getRealCount(){
		return adList!= null? adList.size():0;
	}
	@Override
	public int getCount() {
		// Reports a near-endless count when there are ads, so the gallery can keep scrolling
		// forward; real positions wrap with modulo.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 ads, position 7 maps to 7 % 3 = 1.
		return adList.get(position % adList.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw gallery position, not the real ad index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// pos always falls in 0..size-1, so the check below only skips null entries.
		int pos = position % adList.size();
		ViewHolder2 holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shuffling_adapter_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder2();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.gallery_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		if (pos < adList.size() && adList.get(pos) != null) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			// LayoutParams heights are in pixels; the cast needs gallery_image's parent to be a
			// LinearLayout.
			params.height = 200;
			holder.imageView.setLayoutParams(params);
			displayOptions.a (
					holder.imageView, adList.get(pos).url);
		}
		if (listener != null) {
			// Fires on every getView call, so the listener hears about each view the gallery
			// builds or rebinds.
			listener.onPositionChanged(pos);
		}
		return convertView;
	}

	static class ViewHolder2 {
		// 图片对象
		public ImageView imageView;
	}

	public interface OnPositionChangeListener {
		void onPositionChanged(int newPosition);
	}
}
