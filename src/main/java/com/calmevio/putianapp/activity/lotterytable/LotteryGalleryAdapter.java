/*
 * Backs the endless image carousel of the lottery main screen. getCount reports Integer.MAX_VALUE,
 * and positions wrap onto the ad list by modulo. Each bound row inflates lottery_item, loads the
 * ad thumbnail through FinalBitmap with the loading drawable as placeholder, and calls selectPoint
 * on a LotteryMainActivity host with the wrapped index. The two-argument constructor must be used,
 * since it sets the list and the loader.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AdBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LotteryGalleryAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Static, so the list is shared across instances and replaced by each two-argument
	 * construction.
	 */
	public static List<AdBO> ads;
	private FinalBitmap imageLoader;

	public LotteryGalleryAdapter(Context c) {
		context = c;
	}
	
	public LotteryGalleryAdapter(Context context, List<AdBO> ads) {
		this.context = context;
		this.ads = ads;
		imageLoader = FinalBitmap.create(context).b(R.drawable.loding).
		a(R.drawable.loding);
	}
	
	@Override
	public int getCount() {
		// Reports a virtual count, and real indices come from position % ads.size(). An empty list
		// makes that modulo throw.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 4 ads, position 10 maps to index 2.
		return ads.get(position%ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LotteryGalleryHolder gallery = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_item, null);
			Gallery.LayoutParams param = new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			gallery = new LotteryGalleryHolder();
			gallery.image = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(gallery);
		} else {
			gallery = (LotteryGalleryHolder) convertView.getTag();
		}
		// The wrapped index picks the thumbnail, so images repeat in list order as the user
		// scrolls.
		imageLoader.display(gallery.image, ads.get(position%ads.size()).thumb_img);
		gallery.image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Notifies the host on every bind with the wrapped index, which lies in 0 to ads.size()-1.
		if(context instanceof LotteryMainActivity) {
			((LotteryMainActivity)context).selectPoint(position%ads.size());
		}
		return convertView;
	}
	
  static class LotteryGalleryHolder {
        public ImageView image;
  }
	
}
