/*
 * Feeds an endless Gallery of ad images. The count is effectively unbounded and every position is
 * reduced modulo the ad list size, so position 7 over three ads shows ad 1. Each bound view loads
 * that ad's thumbnail through FinalBitmap. When the host context is a MoneyTreeActivity, the
 * wrapped index is also passed to its selectPoint.
 */
package com.calmevio.putianapp.activity.discover;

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

public class AdGalleryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so one list is shared by every instance, and the two-argument constructor replaces
	 * it for all of them.
	 */
	public static List<AdBO> ads;
	private FinalBitmap imageLoader;

	public AdGalleryAdapter(Context context) {
		this.context = context;
	}

	public AdGalleryAdapter(Context context, List<AdBO> ads) {
		this.context = context;
		this.ads = ads;
		imageLoader = FinalBitmap.create(context).b(R.drawable.loding).a(R.drawable.loding);
	}

	// endless gallery: positions wrap around the ad list
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// The list must be non-empty, since the modulo divides by its size.
		return ads.get(position % ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.money_tree_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new GalleryViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(holder);
		} else {
			holder = (GalleryViewHolder) convertView.getTag();
		}
		imageLoader.display(holder.image, ads.get(position % ads.size()).thumb_img);
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Runs on every bind, including recycled views, so the host receives the wrapped index of
		// the item just bound.
		if (context instanceof MoneyTreeActivity) {
			((MoneyTreeActivity) context).selectPoint(position % ads.size());
		}
		return convertView;
	}
	
	static class GalleryViewHolder {
		public ImageView image;
	}
}
