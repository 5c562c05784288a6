/*
 * Supplies an endless image carousel for the activity sign-in screen. The reported count is
 * Integer.MAX_VALUE and every position wraps onto the ad list by modulo. Each bound row inflates
 * bobing_item and loads the ad thumbnail through FinalBitmap, with the loading drawable as
 * placeholder. When the host is a LotteryDealersSignActivity, it receives the wrapped index
 * through updateIndicator. Only the two-argument constructor sets the ad list and the loader that
 * getView needs.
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

/**
 * 活动签到页画廊
 */
public class SignGalleryAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Static, so all instances share the list from the most recent two-argument construction.
	 */
	public static List<AdBO> ads;
	private FinalBitmap imageLoader;
	
	public SignGalleryAdapter(Context c) {
		context = c;
	}
	
	public SignGalleryAdapter(Context context, List<AdBO> ads) {
		this.context = context;
		this.ads = ads;
		imageLoader = FinalBitmap.create(context).b(R.drawable.loding).
				a(R.drawable.loding);
	}

	@Override
	public int getCount() {
		// Makes the gallery seem unbounded. The list must be non-empty, as position % 0 throws.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 5 ads, position 12 resolves to index 2.
		return ads.get(position%ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignGalleryHolder signGalleyHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bobing_item, null);
			Gallery.LayoutParams param = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			signGalleyHolder = new SignGalleryHolder();
			signGalleyHolder.image = (ImageView)convertView.findViewById(R.id.gallery_image);
			convertView.setTag(signGalleyHolder);
		}else {
			signGalleyHolder = (SignGalleryHolder)convertView.getTag();
		}
		// The same wrapped index is used for the image and the indicator, so they stay in step.
		imageLoader.display(signGalleyHolder.image, ads.get(position%ads.size()).thumb_img);
		signGalleyHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Called on every bind, so the indicator follows whichever ad the gallery most recently
		// drew.
		if(context instanceof LotteryDealersSignActivity) {
			((LotteryDealersSignActivity)context).updateIndicator(position%ads.size());
		}
		
		return convertView;
	}
	
	static class SignGalleryHolder{
		public ImageView image;
	}
	
}
