/*
 * Supplies square, center-cropped ImageViews for a grid of image paths. Each image loads through
 * the app-wide App.imageLoader, using options built once in the constructor. Paths without an
 * http: or https: prefix are treated as local files.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;

import java.util.List;

/**
 * 单个图片grid的适配器
 *
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> imagePaths; // 没有前缀的转成有前缀的加载
	private DisplayImageOptions displayOptions;
	private DisplayMetrics displayMetrics;
	
	public ImageGridAdapter(Context context, List<String> imagePaths, DisplayMetrics displayMetrics) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.displayMetrics = displayMetrics;
		// Shared by every row: a loading stub while fetching, the no-image drawable for an empty
		// URI or a failure, memory and disk caching, and RGB_565 bitmaps, which use half the
		// memory per pixel of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.youhui_list_loding)
		.showImageForEmptyUri(R.drawable.youhui_list_wutu)
		.showImageOnFail(R.drawable.youhui_list_wutu)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// 120 px is the size at density 2.0 and is scaled by density/2, so density 3.0 gives
			// 180 and density 1.5 gives 90.
			int wh = 120;
			if (2.0f != displayMetrics.density) {
				wh = (int)(wh*(displayMetrics.density/2.0f));
			}
			imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh)); // 设置图片大小
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = imageView;
		} else {
			imageView = (ImageView)convertView;
		}
		String imagePath = imagePaths.get(position);
		if (!TextUtils.isEmpty(imagePath)) {
			String imageUrl = imagePath;
			if (!imagePath.startsWith("http:") && !imagePath.startsWith("https:")) {
				imageUrl = "file://"+imagePath;
			}
			App.imageLoader.displayImage(imageUrl, imageView, displayOptions);
		} else {
			imageView.setBackgroundResource(R.drawable.youhui_list_wutu);
		}
		return convertView;
	}
}
