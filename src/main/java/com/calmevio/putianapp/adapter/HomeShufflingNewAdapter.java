/*
 * Drives a looping ad banner built from home_shuffling_adapter_item_new rows. Positions run up to
 * Integer.MAX_VALUE when ads exist and fold back by modulo in getItem and getView. Binding
 * switches between the still ImageView and the GIF view for each ad and tells a Home host the
 * folded index. The static ads field is shared by all instances, so the list from the newest
 * constructor wins.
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
import com.calmevio.putianapp.activity.Home;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.ui.MainActivity;

import java.util.List;

import net.tsz.afinal.a_2;

import pl.droidsonroids.gif.GifImageView;

public class HomeShufflingNewAdapter extends BaseAdapter {

	/**
	 * Static, and overwritten by every constructor call.
	 */
	public static List<AdBO> ads;
	private Context context;
	private a_2 imageLoader;
	
	public HomeShufflingNewAdapter(List<AdBO> ads, Context context){
		this.ads = ads;
		this.context = context;
		imageLoader = a_2.a(context).a(R.drawable.tonglan_default).b(R.drawable.tonglan_default);
	}
	
	@Override
	public int getCount() {
		// An empty list yields 0, so the Gallery never reaches the modulo in getItem or getView,
		// which would divide by zero.
		return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 7 maps to 7 % 3 = 1.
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
					R.layout.home_shuffling_adapter_item_new, null);
			// Gallery.LayoutParams make each cell as wide as the Gallery, with a height that wraps
			// its content.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			holder2 = new ViewHolder2();
			holder2.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			holder2.gifView = (GifImageView) convertView.findViewById(R.id.gif);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		if (position < ads.size() && ads.get(position) != null) {
			// A local file is shown as a GIF by URI; otherwise the ImageView and thumb_img go to
			// imageLoader.a. Both views' visibility is reset each time because rows are recycled
			// across both kinds of ad.
			if (ads.get(position).file != null) {
				holder2.imageView.setVisibility(View.GONE);
				holder2.gifView.setVisibility(View.VISIBLE);
				holder2.gifView.setImageURI(Uri.fromFile(ads.get(position).file));
			} else {
				holder2.imageView.setVisibility(View.VISIBLE);
				holder2.gifView.setVisibility(View.GONE);
				imageLoader.a(holder2.imageView, ads.get(position).thumb_img);
			}
		}
		// Fires on each bind with the folded index, so the indicator tracks whichever item was
		// bound last.
		if (context instanceof Home) {
			((Home)context).updateIndicator(position);
		} else if(context instanceof MainActivity) {
			
		}
		return convertView;
	}
	static class ViewHolder2 {
		public ImageView imageView;//显示静态图片
		public GifImageView gifView;//显示动态图片GIF
	}
}
