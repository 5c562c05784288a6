/*
 * Binds a list of OrderDetailBO entries to list rows, one order_detail_list_item layout per row,
 * and recycles rows through a view holder kept in each row's tag. getCount, getItem and getItemId
 * read straight from the list given to the constructor, and getView fills in the picture, name,
 * unit, price and count for one position. The list reference is stored as passed, so the host's
 * later edits to it show up once the view is redrawn.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.OrderDetailBO;

import java.util.List;

import net.tsz.afinal.a_2;

public class OrderDetailAdapter extends BaseAdapter{

	private List<OrderDetailBO> items;
	private Context context;
	private a_2 imageLoader;
	
	public OrderDetailAdapter(Context context, List<OrderDetailBO> items) {
		this.context = context;
		this.items = items;
		// Built once per adapter and reused by every getView call; the two drawable ids passed to
		// the chained b calls are its only setup here.
		imageLoader = a_2.a(context).b(R.drawable.shangpin_wutu).b(R.drawable.shangpin_loding);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id belongs to a slot, not to an item.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderDetailBO item = items.get(position);
		OrderDetailViewHolder holder;
		// With no recycled row, the layout is inflated and its views are looked up once; a
		// recycled row reuses the holder from its tag and skips findViewById.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.order_detail_list_item, null);
			holder = new OrderDetailViewHolder();
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.productName_tv);
			holder.numView = (TextView) convertView.findViewById(R.id.num_tv);
			holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
			holder.standardView = (TextView) convertView.findViewById(R.id.standard_tv);
			convertView.setTag(holder);
		} else {
			holder = (OrderDetailViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			// The picture is only requested when the item has a non-empty image string and
			// App.networkReady is set.
			if (!TextUtils.isEmpty(item.getImage()) && App.networkReady) {
				imageLoader.a(holder.productImage, item.getImage());
			}
			if (!TextUtils.isEmpty(item.getName())) {
				holder.nameView.setText(item.getName());
			}
			if (!TextUtils.isEmpty(item.getStandard())) {
				// The unit gets a leading slash, e.g. a standard of "kg" shows as "/kg".
				holder.standardView.setText("/"+item.getStandard());
			}
			// A price of 12.5 shows as "12.5元" and a buy count of 3 as "数量：3"; both are set even
			// when name or unit are empty.
			holder.priceView.setText(String.valueOf(item.getPrice())+"元");
			holder.numView.setText("数量："+String.valueOf(item.getBuyCount()));
		}
		
		return convertView;
	}
	
	static class OrderDetailViewHolder {
		public TextView nameView,priceView,numView,standardView;
		public ImageView productImage;
	}
	
}
