/*
 * Shows one square, center-cropped ImageView per path string. The cell size is derived from screen
 * density, and the bitmap is decoded through ImageUtil each time a cell is bound.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.util.ImageUtil;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;
	private DisplayMetrics metrics;

	public ImageGridAdapter(Context context, List<String> paths, DisplayMetrics metrics) {
		this.context = context;
		this.paths = paths;
		this.metrics = metrics;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because there is no empty fallback here.
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = null;
		if (convertView == null) {
			view = new ImageView(context);
			int size = 120;

			// 120 px at density 2.0, scaled proportionally for other densities
			if (2.0F != metrics.density) {
				// At density 3.0 this gives 120 * 1.5 = 180 px, and at 1.5 it gives 90 px.
				size = (int) (size * (metrics.density / 2.0F));
			}

			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = view;
		} else {
			view = (ImageView) convertView;
		}
		// Runs for new and recycled cells alike. The Bitmap is returned directly, so the load
		// happens on the thread calling getView.
		Bitmap image = ImageUtil.loadBitmap(paths.get(position));
		view.setImageBitmap(image);
		return view;
	}
}
