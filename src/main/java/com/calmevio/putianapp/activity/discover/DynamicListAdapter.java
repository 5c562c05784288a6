/*
 * Binds DynamicBO items into recycled rows, each showing a month-day date and a content line. Type
 * 0 is a plain post with an optional picture. Every other type hides that picture and shows a
 * share block with an optional image and the item's title. Types 1 to 6 also get a fixed label as
 * their content.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.util.TextAndTimeUtils;

import java.util.List;

public class DynamicListAdapter extends BaseAdapter {
	private Context context;
	private List<DynamicBO> dynamics;

	public DynamicListAdapter(Context context, List<DynamicBO> dynamics) {
		this.context = context;
		this.dynamics = dynamics;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return dynamics != null ? dynamics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position past the end, rather than indexing out of
		// range.
		return dynamics != null && dynamics.size() > position ? dynamics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getItem, this indexes the list directly, so the position must lie within it.
		DynamicBO mDynamic = dynamics.get(position);

		DynamicViewHolder holder = null;
		// Only a newly inflated row looks up its views. Each row keeps them in a holder stored in
		// its tag, so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new DynamicViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_dynamic_line_item, null);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.pictureIv = (ImageView) convertView.findViewById(R.id.picture_iv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.shareImageIv = (ImageView) convertView.findViewById(R.id.share_image_iv);
			holder.shareTitleTv = (TextView) convertView.findViewById(R.id.share_title_tv);
			holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.share_layout);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);

			convertView.setTag(holder);
		} else {
			holder = (DynamicViewHolder) convertView.getTag();
		}

		if (mDynamic != null) {
			holder.dateTv.setText(TextAndTimeUtils.formatMonthDay(mDynamic.getTime()));
			String content = "";
			// Every branch sets the visibility of both the picture and the share block. Type 0
			// does it here and other types do it in the block after the switch, so a recycled row
			// with a non-null item never keeps the previous item's layout.
			switch (mDynamic.getType()) {
			case 0: // 普通消息
				if (mDynamic.getPhotoUrl() != null && mDynamic.getPhotoUrl().size() > 0) {
					holder.pictureIv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mDynamic.getPhotoUrl().get(0).getImage(), holder.pictureIv);
				} else {
					holder.pictureIv.setVisibility(View.GONE);
				}
				content = mDynamic.getContent();
				holder.shareLayout.setVisibility(View.GONE);
				break;
			case 1:
				content = "分享优惠券";
				break;
			case 2:
				content = "分享团购";
				break;
			case 3:
				content = "分享活动";
				break;
			case 4:
				content = "分享店铺";
				break;
			case 5:
				content = "分享问答";
				break;
			case 6:
				content = "分享资讯";
				break;
			// An unknown type, such as 7, gets empty content. It still passes the nonzero test
			// below, so it shows the share block.
			default:
				content = "";
				break;
			}

			if (mDynamic.getType() != 0) {
				holder.pictureIv.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				// The share image is shown only when the item has a photo and hidden otherwise.
				if (mDynamic.getPhotoUrl() != null && mDynamic.getPhotoUrl().size() > 0) {
					holder.shareImageIv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mDynamic.getPhotoUrl().get(0).getImage(), holder.shareImageIv);
				} else {
					holder.shareImageIv.setVisibility(View.GONE);
				}
				// Appending an empty string turns the title into a String whatever its declared
				// type.
				holder.shareTitleTv.setText(mDynamic.getTitle() + "");
			}

			// Set for every non-null item, so a recycled row's old text is always replaced.
			holder.contentTv.setText(content);
		}
		return convertView;
	}

	private class DynamicViewHolder {
		public ImageView pictureIv;
		public ImageView shareImageIv;
		public TextView dateTv;
		public TextView contentTv;
		public TextView shareTitleTv;
		public RelativeLayout shareLayout;
		public RelativeLayout contentLayout;
	}
}
