/*
 * Feeds a looping ad banner to a Gallery. getCount reports an endless range, and getItem and
 * getView fold each position back into the real list by modulo. The ad list sits in a static
 * field, so every instance reads whichever list the latest constructor stored. Each bound view
 * also reports its folded index to a hosting GameActivity so its banner dot can follow.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.GameActivity;
import com.calmevio.putianapp.model.AdBO;

import java.util.List;

import net.tsz.afinal.a_2;

import pl.droidsonroids.gif.GifImageView;

public class GameShufflingAdapter extends BaseAdapter {

	/**
	 * Static, and assigned through the constructor, so building a second adapter swaps the list
	 * that all instances see.
	 */
	public static List<AdBO> ads;
	private Context context;
	private a_2 bitmapUtils;
	
	public GameShufflingAdapter(List<AdBO> ads, Context context){
		this.ads = ads;
		this.context = context;
		bitmapUtils = a_2.a(context);
	}
	
	@Override
	public int getCount() {
		// Pretends the list never ends; every position is mapped back with a modulo, so with 3 ads
		// position 7 shows ad 1. An empty list counts 0.
		return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 5 returns ads.get(5 % 3) = ads.get(2).
		return ads.get(position % ads.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount() is 0 for an empty list, so ads.size() is non-zero here.
		position = position % ads.size();
		ViewHolder2 holder2;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.game_shuffling_adapter_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			holder2 = new ViewHolder2();
			holder2.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			holder2.gifView = (GifImageView) convertView.findViewById(R.id.gif);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		// A null entry skips image binding, so a recycled view keeps showing its previous ad.
		if (position < ads.size() && ads.get(position) != null) {
			// An ad with a local file is shown in the GIF view by file URI; any other ad passes
			// the GIF view and thumb_img to bitmapUtils.a.
			if (ads.get(position).file != null) {
				holder2.gifView.setImageURI(Uri.fromFile(ads.get(position).file));
			} else {
				bitmapUtils.a(holder2.gifView, ads.get(position).thumb_img);
			}
		}
		// Runs on every getView call with the folded index, so the dot follows the item bound
		// last.
		if(context instanceof GameActivity){
			((GameActivity)context).selectBannerDot(position);
		}
		return convertView;
	}
	static class ViewHolder2 {
		public ImageView imageView;//显示静态图片
		public GifImageView gifView;//显示动态图片GIF
	}
}
