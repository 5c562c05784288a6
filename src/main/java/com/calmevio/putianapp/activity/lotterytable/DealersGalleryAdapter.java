/*
 * Feeds an endless image carousel. getCount reports Integer.MAX_VALUE, and every position is
 * folded onto the ad list with position % ads.size(), so the gallery can keep scrolling without
 * reaching an end. Each bound row shows the ad's thumbnail through FinalBitmap, with the loading
 * drawable shown in the meantime. When the host is a LotteryDealersActivity, the row also reports
 * the real ad index so the host can move its indicator. Only the two-argument constructor sets the
 * list and the image loader.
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
 * 博饼画廊
 */
public class DealersGalleryAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Static, so every instance shares the list last passed to the two-argument constructor.
	 */
	public static List<AdBO> ads;
	private FinalBitmap imageLoader;

	public DealersGalleryAdapter(Context c) {
		context = c;
	}
	
	public DealersGalleryAdapter(Context context, List<AdBO> ads) {
		this.context = context;
		this.ads = ads;
		imageLoader = FinalBitmap.create(context).b(R.drawable.loding).
		a(R.drawable.loding);
	}
	
	@Override
	public int getCount() {
		// The list must be non-empty, because the modulo used below throws ArithmeticException
		// when ads.size() is 0.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Folds the virtual position onto the real list, for example position 7 with 3 ads gives
		// ads.get(1).
		return ads.get(position%ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealersGalleryHolder dealersGalleryHolder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.bobing_item, null);
			Gallery.LayoutParams param = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			dealersGalleryHolder = new DealersGalleryHolder();
			dealersGalleryHolder.image = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(dealersGalleryHolder);
		}else {
			dealersGalleryHolder = (DealersGalleryHolder) convertView.getTag();
		}
		
		// Uses the same modulo index as getItem, so row and item always match.
		imageLoader.display(dealersGalleryHolder.image, ads.get(position%ads.size()).thumb_img);
		dealersGalleryHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Runs on every bind, so the host hears about each index the gallery draws.
		if(context instanceof LotteryDealersActivity) {
			((LotteryDealersActivity)context).setCurrentPoint(position%ads.size());
		}
		
		return convertView;
	}
	
	static class DealersGalleryHolder {
		public ImageView image;
	}
}
