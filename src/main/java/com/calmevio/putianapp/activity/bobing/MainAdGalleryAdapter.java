/*
 * Feeds ad thumbnails to a Gallery as an endless loop. A huge count is reported, and each position
 * is mapped back to an ad modulo the list size. Each bind tells the hosting BoBingMainActivity, if
 * that is the context, which ad index to highlight. The static ad list is shared by every instance
 * and replaced by the two-argument constructor.
 */
package com.calmevio.putianapp.activity.bobing;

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

public class MainAdGalleryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so one list is shared by all instances.
	 */
	public static List<AdBO> ads;
	private FinalBitmap imageLoader;

	public MainAdGalleryAdapter(Context context, List<AdBO> ads) {
		this.context = context;
		MainAdGalleryAdapter.ads = ads;
		imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_loding).a(R.drawable.youhui_loding);
	}

	public MainAdGalleryAdapter(Context context) {
		this.context = context;
	}

	// 获取控件数量。
	@Override
	public int getCount() {
		// Returning zero for a null or empty list keeps the modulo in getItem and getView from
		// dividing by a zero size. Any other list reports Integer.MAX_VALUE so the gallery can
		// keep scrolling.
		if (ads == null || ads.isEmpty())
			return 0;
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// For example, with 4 ads, position 9 gives the ad at index 1.
		return ads.get(position % ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 为控件添加数据。
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainAdGalleryHolder ah;
		// A row is inflated only when no reusable view is passed in, and its holder caches the
		// image view.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.bobing_item, null);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			ah = new MainAdGalleryHolder();
			ah.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(ah);
		} else {
			ah = (MainAdGalleryHolder)convertView.getTag();
		}
		// With 3 ads, position 7 shows ad 1. An empty list gives a count of zero, so no view is drawn.
		imageLoader.display(ah.imageView, ads.get(position % ads.size()).thumb_img);
		ah.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The wrapped index tells the activity which indicator to highlight for the ad just bound.
		if(context instanceof BoBingMainActivity)
			((BoBingMainActivity)context).highlightPoint(position % ads.size());
	
		return convertView;
	}

	static class MainAdGalleryHolder {
		public ImageView imageView;
	}
}
