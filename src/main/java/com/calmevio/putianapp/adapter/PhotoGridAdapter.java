/*
 * Backs a photo grid with a list of ImageBO. It inflates grid_photo_item once per cell and caches
 * its ImageView in a ViewHolder2 tag. Each bind hands the cell's ImageView and the image's
 * getImage() value to the imageLoader's a method.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ImageBO;

import java.util.List;

import net.tsz.afinal.a_2;

public class PhotoGridAdapter extends BaseAdapter {

	private List<ImageBO> images;
	private Context context;
	private a_2 imageLoader;

	public PhotoGridAdapter(Context context, List<ImageBO> images) {
		this.context = context;
		this.images = images;
		// Both b and a receive the youhui_list_loding drawable when the loader is built.
		imageLoader = a_2.a(context).b(R.drawable.youhui_list_loding)
				.a(R.drawable.youhui_list_loding);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder2;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_photo_item, null);
			holder2 = new ViewHolder2();
			holder2.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		// Called on every bind, for new and recycled cells alike, so a reused cell is rebound to
		// the image at the current position.
		imageLoader.a(holder2.imageView, images.get(position).getImage());
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder2 {
		public ImageView imageView;
	}
}
