/*
 * Builds the cells of a picked-image grid from a list of path strings: a non-empty path shows a
 * thumbnail with a delete button, and an empty or null path shows the "+" add cell. Clicks go back
 * to the hosting ShowPutianSimplePostActivity: a tap on the cell calls previewImage, the delete
 * button calls confirmDeletePhoto, and the add cell calls pickImages, each passing the cell's list
 * position where it needs one.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.ImageLoader2;

import java.util.List;

public class PostImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> imagePaths;

	/**
	 * The context must be a ShowPutianSimplePostActivity, because every click handler below casts
	 * it to that type.
	 */
	public PostImageAdapter(Context context, List<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the path string.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = imagePaths.get(position);

		// A fresh view is inflated on every call and convertView is ignored, so no state or
		// listener from an earlier cell carries over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.show_putian_post_image_item_new, null);

		RelativeLayout add_layout = (RelativeLayout) view
				.findViewById(R.id.addimage_layout);
		RelativeLayout image_layout = (RelativeLayout) view
				.findViewById(R.id.image_layout);
		ImageView image_iv = (ImageView) view.findViewById(R.id.image_iv);
		ImageView delete_iv = (ImageView) view.findViewById(R.id.delete_iv);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((ShowPutianSimplePostActivity) context).previewImage(position);
			}
		});

		// Both null and "" count as empty here, so a list entry with either value renders as the
		// add button.
		if (!TextUtils.isEmpty(path)) {
			add_layout.setVisibility(View.GONE);
			image_layout.setVisibility(View.VISIBLE);
			ImageLoader2.loadImage(context, path, image_iv, 10);

			/**
			 * 删除索引为position的图片
			 */
			delete_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShowPutianSimplePostActivity) context).confirmDeletePhoto(position);
				}
			});

		} else { // "+"号按钮
			add_layout.setVisibility(View.VISIBLE);
			image_layout.setVisibility(View.GONE);
			add_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShowPutianSimplePostActivity) context).pickImages();
				}
			});

		}

		return view;
	}

}
