/*
 * Binds a list of ImageBucket objects to inflated rows. Each row's child views are cached in a
 * holder stored as the view's tag, so a recycled row skips the findViewById lookups and only
 * rebinds the text and cover.
 */
package com.calmevio.putianapp.activity.photoalbumshow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.photoalbumshow2.ImageLoader;
import com.calmevio.putianapp.photoalbumshow.ImageBucket;

import java.util.List;

/**
 * 相册列表：封面、名称和张数。
 */
public class BucketAdapter extends BaseAdapter {

	private Context context;
	private List<ImageBucket> buckets;

	public BucketAdapter(Context context, List<ImageBucket> buckets) {
		this.context = context;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets == null ? 0 : buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_show_pw_list_item, null);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.album_dir_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.album_dir_name_tv);
			holder.countView = (TextView) convertView.findViewById(R.id.album_dir_count_tv);
			holder.checkView = (ImageView) convertView.findViewById(R.id.album_dir_choose_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = buckets.get(position);
		// The row layout is shared with a chooser that has a check mark, but this list always
		// hides it.
		holder.checkView.setVisibility(View.GONE);
		holder.nameView.setText(bucket.bucketName);
		// The count gets the 张 suffix, e.g. 12 is shown as "12张".
		holder.countView.setText(bucket.count + "张");
		// Covers go through the same shared loader instance arguments (LIFO type) that
		// ImageGridAdapter uses, and only when a thumbnail path exists.
		if (!TextUtils.isEmpty(bucket.thumbnailPath)) {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(bucket.thumbnailPath, holder.thumbnailView);
		}
		return convertView;
	}

	/**
	 * Created once per inflated row and reused for as long as that view is recycled.
	 */
	static class ViewHolder {
		ImageView thumbnailView;
		TextView nameView;
		TextView countView;
		ImageView checkView;
	}
}
