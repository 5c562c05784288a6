/*
 * Turns a list of promotions into plain image rows. Each bind reuses a recycled ImageView when one
 * is offered and sizes the row to the list width and the picture's stored aspect ratio. Only then
 * does it hand the URL to the image loader, which fills the view stretched to that box.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.model.PromotionBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;

import java.util.List;

/**
 * Rows of the promotion lists (OnlineStoreActivitiesFragment, OnlineStoreActivitiesSearchActivity):
 * one picture a promotion, as wide as the list and as high as the picture's own proportions give.
 */
public class PromotionAdapter extends BaseAdapter {

	private Context context;
	private List<PromotionBO> promotions;

	public PromotionAdapter(Context context, List<PromotionBO> promotions) {
		this.context = context;
		this.promotions = promotions;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks getView for a row.
		return promotions == null ? 0 : promotions.size();
	}

	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		PromotionBO promotion = promotions.get(position);
		// Before the first layout the parent width is 0, so the screen width stands in.
		int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		int height = AbsListView.LayoutParams.WRAP_CONTENT;
		// Without both stored dimensions the row falls back to wrap_content. Otherwise integer
		// division gives the height, e.g. width 720 and a 640×320 picture give 720*320/640 = 360.
		if (promotion.pic_width > 0 && promotion.pic_height > 0) {
			height = width * promotion.pic_height / promotion.pic_width;
		}
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		ImageLoaderHelper.displayImage(promotion.pic_url, imageView);
		return imageView;
	}
}
