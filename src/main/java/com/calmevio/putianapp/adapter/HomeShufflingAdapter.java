/*
 * Supplies a looping ad banner to a Gallery. A non-empty list reports Integer.MAX_VALUE items, and
 * each position wraps to a real ad by modulo. Each row holds an ImageView and a GifImageView, and
 * binding a non-null ad shows one of them depending on whether the ad has a local file. The ad
 * list lives in a static field shared by all instances, and every bind reports the wrapped index
 * to a hosting Home activity through updateIndicator.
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

public class HomeShufflingAdapter extends BaseAdapter {

	/**
	 * Static, so a later constructor call replaces the list for every HomeShufflingAdapter.
	 */
	public static List<AdBO> ads;
	private Context context;
	private a_2 imageLoader;
	
	public HomeShufflingAdapter(List<AdBO> ads, Context context){
		this.ads = ads;
		this.context = context;
		// The loader's a and b options both get the tonglan_default drawable before any binding.
		imageLoader = a_2.a(context).a(R.drawable.tonglan_default).b(R.drawable.tonglan_default);
	}
	
	@Override
	public int getCount() {
		// Fake infinite count (zero with no ads), mapped back to real ads by modulo in getItem and getView.
		return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 4 ads, position 9 wraps to ads.get(1).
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
					R.layout.home_shuffling_adapter_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			holder2 = new ViewHolder2();
			holder2.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			holder2.gifView = (GifImageView) convertView.findViewById(R.id.gif);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		// A null entry binds nothing, so a recycled row keeps its previous image and visibility.
		if (position < ads.size() && ads.get(position) != null) {
			if (ads.get(position).file != null) {
				// Visibility is set in both branches because convertView may come back from an ad
				// of the other kind.
				holder2.imageView.setVisibility(View.GONE);
				holder2.gifView.setVisibility(View.VISIBLE);
				holder2.gifView.setImageURI(Uri.fromFile(ads.get(position).file));
			} else {
				holder2.imageView.setVisibility(View.VISIBLE);
				holder2.gifView.setVisibility(View.GONE);
				// Ads without a file pass the ImageView and thumb_img to imageLoader.a.
				imageLoader.a(holder2.imageView, ads.get(position).thumb_img);
			}
		}
		// Called on each bind with the wrapped index, not only when the selection changes.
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
