/*
 * Fills a grid or list with lottery store entries, each showing a logo, a visit count and a sign
 * tag. Rows are reused through a ViewHolder2 kept in each view's tag. The logo height comes from
 * the scale passed in and is fixed when a row is first inflated.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LotteryStoreListBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class StoreListAdapter extends BaseAdapter {

	private Context context;
	private List<LotteryStoreListBO.StoreList> stores;
	private FinalBitmap imageLoader;
	private float scale;



	public StoreListAdapter(Context context, List<LotteryStoreListBO.StoreList> stores, float scale) {
		this.context = context;
		this.stores = stores;
		this.imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
		this.scale = scale;
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_delars_grid_list_item, null);

			holder.logoImage = (ImageView) convertView.findViewById(R.id.img);
			int w = 200;
			// The 200-pixel base height is scaled by scale / 2; for example, scale 3 gives 300 and
			// scale 1.5 gives 150, while scale 2 stays at 200.
			int h = 2f == scale ? w : (int)(w * (scale / 2f));
			// The row layout must keep img as a child of a RelativeLayout, or this cast throws a
			// ClassCastException.
			RelativeLayout.LayoutParams ld = (RelativeLayout.LayoutParams) holder.logoImage.getLayoutParams();
			ld.width = ViewGroup.LayoutParams.MATCH_PARENT;
			ld.height = h;
			holder.logoImage.setLayoutParams(ld);
			holder.titleText = (TextView) convertView.findViewById(R.id.text1);
			holder.visitText = (TextView) convertView.findViewById(R.id.text2);
			holder.signTag = (ImageView) convertView.findViewById(R.id.tag);
			holder.logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		imageLoader.display(holder.logoImage,stores.get(position).store_logo);
		// Appending "" turns the count into text; passing a bare int to setText would be read as a
		// string resource id.
		holder.visitText.setText(stores.get(position).visit_num + "");
		holder.signTag.setVisibility(View.GONE);
		// The tag shows only when is_sign is exactly 1; it is set on every call, so a reused row
		// never keeps an old tag.
		if (stores.get(position).is_sign == 1 ) holder.signTag.setVisibility(View.VISIBLE);
		else holder.signTag.setVisibility(View.GONE);

		return convertView;
	}

	static class ViewHolder2 {
		public ImageView logoImage;
		public TextView titleText;
		public TextView visitText;
		public ImageView signTag;
	}

}
