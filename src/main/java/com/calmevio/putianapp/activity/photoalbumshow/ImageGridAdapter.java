/*
 * Binds one bucket's images to grid cells, and keeps the current pick both as each ImageItem's
 * isSelected flag and as its imagePath in the public items list. A click on a cell toggles that
 * item through toggle. toggle enforces the limit over paths already in SelectedPhotos.paths plus
 * those picked here. After each accepted change it redraws the grid and tells the optional
 * SelectListener the new size of items.
 */
package com.calmevio.putianapp.activity.photoalbumshow;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.photoalbumshow2.ImageLoader;
import com.calmevio.putianapp.photoalbumshow.ImageItem;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片网格。点一张图切换选中；已选的图片路径放在 items 中。已选（含之前保存在
 * SelectedPhotos.paths 的）达到上限 App.photoPickLimit 时不再选，并给 handler 发 what = 0。
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface SelectListener {
		void onSelectChanged(int count);
	}

	private Context context;
	private List<ImageItem> imageItems;
	private Handler handler;
	private SelectListener selectListener;
	/** 本次选中的图片路径 */
	public List<String> items = new ArrayList<String>();

	public ImageGridAdapter(Context context, List<ImageItem> imageItems, Handler handler) {
		this.context = context;
		this.imageItems = imageItems;
		this.handler = handler;
	}

	public void setSelectListener(SelectListener listener) {
		this.selectListener = listener;
	}

	@Override
	public int getCount() {
		return imageItems == null ? 0 : imageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return imageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_show_grid_item, null);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.photographView = (ImageView) convertView.findViewById(R.id.photograph_iv);
			holder.selectView = (ImageView) convertView.findViewById(R.id.select_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = imageItems.get(position);
		// The camera overlay is always hidden. The cell shows the placeholder first, so a recycled
		// cell does not keep its old picture while the loader works.
		holder.photographView.setVisibility(View.GONE);
		holder.photoView.setImageResource(R.drawable.loding_gray);
		// Prefers the thumbnail and falls back to the full image path. With neither, only the
		// placeholder stays.
		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		if (!TextUtils.isEmpty(path)) {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, holder.photoView);
		}
		holder.selectView.setImageResource(item.isSelected ? R.drawable.check_icon_yes : R.drawable.check_icon_no);
		// A new listener is set on every bind and captures this position's item, so a recycled
		// view toggles the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(item);
			}
		});
		return convertView;
	}

	private void toggle(ImageItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			// Removal is by imagePath, the same value that was added, so items stays in step with
			// the isSelected flags.
			items.remove(item.imagePath);
		} else {
			int saved = SelectedPhotos.paths == null ? 0 : SelectedPhotos.paths.size();
			// e.g. limit 9 with 6 saved paths: picks are accepted while items holds 0, 1 or 2
			// entries. The fourth attempt sends message 0 and changes nothing, and the listener is
			// not called.
			if (saved + items.size() >= App.photoPickLimit) {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				return;
			}
			item.isSelected = true;
			items.add(item.imagePath);
		}
		// The count reported next is the size of items alone; the saved paths in SelectedPhotos
		// are not included.
		notifyDataSetChanged();
		if (selectListener != null) {
			selectListener.onSelectChanged(items.size());
		}
	}

	static class ViewHolder {
		ImageView photoView;
		ImageView photographView;
		ImageView selectView;
	}
}
