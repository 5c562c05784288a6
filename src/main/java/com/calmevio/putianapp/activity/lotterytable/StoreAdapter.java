/*
 * Supplies store logos for a list or grid. Each row is a bare full-width ImageView whose height
 * comes from heightScale, and the logo is loaded through FinalBitmap with placeholder drawables.
 * Recycled rows are reused as the image view itself, with no holder.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LotteryStoreBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 博饼、活动界面的商家图片适配器
 */
public class StoreAdapter extends BaseAdapter{
	private Context context;
	private List<LotteryStoreBO> stores;
	private FinalBitmap imageLoader;
	/**
	 * Scale factor for row height, where 2.0 gives the base height of 200 pixels.
	 */
	private float heightScale;
	
	public StoreAdapter(Context context, List<LotteryStoreBO> stores, float heightScale) {
		this.context = context;
		this.stores = stores;
		imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
		this.heightScale = heightScale;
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
		ImageView imageView;
		if(convertView == null) {
			imageView = new ImageView(context);
			// Height is 200 times heightScale over 2, for example 3.0 gives 300 and 1.5 gives 150.
			// It is set only when the view is created, so reused views keep their height.
			final int height = (2.0f==heightScale)?200:(int)(200*(heightScale/2.0f));
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = imageView;
		}else {
			imageView = (ImageView)convertView;
		}
		
		// Rows with a null store or an empty logo are not reloaded, so a recycled view keeps the
		// previous image.
		if(position<stores.size() && stores.get(position)!=null && !TextUtils.isEmpty(stores.get(position).store_logo)) {
			imageLoader.display(imageView, stores.get(position).store_logo);
		}
		
		return convertView;
	}

}
