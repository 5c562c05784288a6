/*
 * Feeds ad thumbnails to a Gallery as an endless loop. The count is reported as Integer.MAX_VALUE,
 * and each position is mapped back to an ad by taking it modulo the list size. Whenever a view is
 * bound, the adapter tells the hosting BoBingHomePageActivity, if that is the context, which ad
 * index is on display. The ad list is static, so every instance shares it, and each call of the
 * two-argument constructor replaces it.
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

public class HomePageAdGalleryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This list is shared across all instances, and the one-argument constructor leaves it as an
	 * earlier instance set it.
	 */
	public static List<AdBO> ads;
	private FinalBitmap imageLoader;
	private HomePageAdGalleryAdapter self;

	public HomePageAdGalleryAdapter(Context context, List<AdBO> ads) {
		this.context = context;
		HomePageAdGalleryAdapter.ads = ads;
		this.self = this;
		imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_loding).a(R.drawable.youhui_loding);
	}

	public HomePageAdGalleryAdapter(Context context) {
		this.context = context;
		self = this;
	}

	// 获取控件数量。
	@Override
	public int getCount() {
		return ads != null && ads.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap around the list: with 5 ads, position 12 gives the ad at index 2.
		return ads.get(position % ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 为控件添加数据。
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomePageAdGalleryHolder ah;
		// A row is inflated only when no reusable view is passed in. The holder in the tag saves
		// looking up the image view again.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.bobing_item, null);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			ah = new HomePageAdGalleryHolder();
			ah.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(ah);
		} else {
			ah = (HomePageAdGalleryHolder)convertView.getTag();
		}
		// With 4 ads, position 10 shows ad 2. An empty list gives a count of zero, so no view is drawn.
		imageLoader.display(ah.imageView, ads.get(position % ads.size()).thumb_img);
		ah.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// The wrapped index lets the activity highlight the indicator that matches the ad now
		// bound.
		if(context instanceof BoBingHomePageActivity)
			((BoBingHomePageActivity)context).highlightPoint(position % ads.size());
	
		return convertView;
	}

	static class HomePageAdGalleryHolder {
		public ImageView imageView;
	}
}
