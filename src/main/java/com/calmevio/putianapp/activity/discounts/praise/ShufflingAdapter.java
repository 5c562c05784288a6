/*
 * Feeds an image carousel by reporting Integer.MAX_VALUE items and mapping each position back into
 * the image list with modulo. Each view is a Gallery item of full width and content height,
 * showing the image stretched with FIT_XY through FinalBitmap. When the host is a
 * DiscountPraiseInfoActivity, each bind reports the wrapped index so the host can update its
 * position indicator. The image list is a static field, so each new instance replaces it for all
 * existing ones.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.model.ImageBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShufflingAdapter extends BaseAdapter {
	public static List<ImageBO> images;

	private FinalBitmap imageLoader;
	private Context context;

	public ShufflingAdapter(Context context, List<ImageBO> imgs) {
		super();

		this.context = context;
		images = imgs;

		this.imageLoader = FinalBitmap.create(context)
			.b(R.drawable.youhui_loding)
			.a(R.drawable.youhui_loding);
	}

	@Override
	public int getCount() {
		// Reports MAX_VALUE so the gallery scrolls without end, and 0 for an empty images list,
		// so the modulo in getView never divides by zero.
		return images.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int index) {
		// Wraps the position the same way getView does.
		return images.get(index % images.size());
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ShufflingViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discount_praise_info_shuffling_item, null);
			// Gallery children need Gallery.LayoutParams; the row was inflated without a parent,
			// so these params are set explicitly.
			android.widget.Gallery.LayoutParams param = 
					new android.widget.Gallery.LayoutParams(
							android.widget.Gallery.LayoutParams.MATCH_PARENT,
							android.widget.Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			holder = new ShufflingViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.gallery_image);
			convertView.setTag(holder);
		} else {
			holder = (ShufflingViewHolder) convertView.getTag();
		}
		// Example: with 3 images, position 7 shows images.get(1), since 7 % 3 = 1.
		imageLoader.display(holder.imageView,
				images.get(index % images.size()).getImage());
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// This runs on every bind, so the indicator follows whichever position was bound last.
		if(context instanceof DiscountPraiseInfoActivity) {
			 ((DiscountPraiseInfoActivity)context).updateGalleryPoint(index % images.size());
		}
		
		return convertView;
	}

	static class ShufflingViewHolder {
		public ImageView imageView;
	}

}
