/*
 * Shows a store's products as rows with a picture, name, price, unit and count badge, and turns a
 * tap on a row's add area into an OrderBuyBO passed to App.database.a. The tap handler reads the
 * stored OrderBuyBO records through App.database.c and compares the first record's store id with
 * this adapter's store. On a match, the product's record is incremented or a new one is added;
 * with no records, a new one starts at 1; otherwise a dialog opens, and its clear choice sends
 * message 1 to the handler. After an add, the product's count, the badge and the totals of the
 * ProductTab context are updated, so the context must be a ProductTab.
 */
package com.calmevio.putianapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ProductTab;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.OrderBuyBO;
import com.calmevio.putianapp.model.ProductBO;
import com.calmevio.putianapp.model.StoreBO;

import java.util.List;

import net.tsz.afinal.a_2;

public class ProductListAdapter extends BaseAdapter{

	private List<ProductBO> products;
	private StoreBO store;
	private Context context;
	private a_2 imageLoader;
	/**
	 * Gets message 1 after the clear choice in the store-mismatch dialog, which is the only
	 * message this adapter sends.
	 */
	private Handler handler;
	
	public ProductListAdapter(Context context, List<ProductBO> products, StoreBO store, Handler handler) {
		this.context = context;
		this.products = products;
		this.store = store;
		this.handler = handler;
		imageLoader = a_2.a(context).b(R.drawable.shangpin_wutu).b(R.drawable.shangpin_loding);
	}
	
	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductBO product = products.get(position);
		ProductListViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.product_list_item, null);
			holder = new ProductListViewHolder();
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.productName_tv);
			holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
			holder.standardView = (TextView) convertView.findViewById(R.id.productStandard_tv);
			holder.numView = (TextView) convertView.findViewById(R.id.productNum_tv);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
			convertView.setTag(holder);
		} else {
			holder = (ProductListViewHolder) convertView.getTag();
		}

		if (product != null) {
			// The first ImageBO is used; with no images or no network, the placeholder is set
			// explicitly so a recycled row does not keep another product's picture.
			if (product.getProductImage() != null && product.getProductImage().size() > 0 && App.networkReady) {
				imageLoader.a(holder.productImage, ((ImageBO) product.getProductImage().get(0)).getImage());
			} else {
				holder.productImage.setImageResource(R.drawable.shangpin_wutu);
			}
			if (!TextUtils.isEmpty(product.getProductName())) {
				holder.nameView.setText(product.getProductName());
			}
			holder.priceView.setText(String.valueOf(product.getProductPrice())+"元");
			if (!TextUtils.isEmpty(product.getProductUnit())) {
				holder.standardView.setText("/"+product.getProductUnit());
			}
			// A count of 0 or less hides the badge with INVISIBLE rather than GONE, so it still
			// takes up its space in the row.
			if (product.getProductNum() > 0) {
				holder.numView.setText(String.valueOf(product.getProductNum()));
				holder.numView.setVisibility(View.VISIBLE);
			} else {
				holder.numView.setVisibility(View.INVISIBLE);
			}
		}
		
		// The click listener reads the row's views through this final copy of the holder.
		final ProductListViewHolder holder2 = holder;
		// A new listener is set on every bind and replaces the previous item's listener, so the
		// product it captures always matches the row's current position.
		holder.addLayout.setOnClickListener(new OnClickListener() {
			
			// Each listener has its own OrderBuyBO and a count that starts at 1 and then keeps the
			// last value it set.
			private OrderBuyBO orderBuy = new OrderBuyBO();
			private int count = 1;
			@Override
			public void onClick(View v) {
				List<OrderBuyBO> orderBuys = App.database.c(OrderBuyBO.class);
				// The condition string is "orderId=" plus the product id, e.g. "orderId=42" for
				// product 42, and the update below uses the same string.
				List<OrderBuyBO> orderBuyTemp = App.database.c(OrderBuyBO.class, "orderId="+product.getProductId());
				// 如果购物车不为空
				if (orderBuys != null &&orderBuys.size() > 0) {
					// 购物车是该店铺的商品
					if (orderBuys.get(0).getStoreId() == store.getStoreId()) {
						// 购物车里有这件商品
						if (orderBuyTemp != null && orderBuyTemp.size() > 0) {
							holder2.numView.setVisibility(View.VISIBLE);
							// The count starts from the stored buy count, not from the badge, e.g.
							// a stored 4 becomes 5 and is passed with the same orderId condition.
							count = orderBuyTemp.get(0).getBuycount();
							// At 1000 nothing is passed on, but the code after the branch still
							// shows 1000, so taps stop raising the count at that value.
							if (count < 1000) {
								count++;
								orderBuy.setOrderId(product.getProductId());
								if (product.getProductImage() != null && product.getProductImage().size() > 0) {
									orderBuy.setProductImage(((ImageBO) product.getProductImage().get(0)).getImage());
								}
								orderBuy.setProductName(product.getProductName());
								orderBuy.setProductPrice(product.getProductPrice());
								orderBuy.setDeliveryPrice(store.getDeliveryPrice());
								orderBuy.setBuycount(count);
								orderBuy.setStoreId(store.getStoreId());
								App.database.a(orderBuy, "orderId="+product.getProductId());
							}
						} else {
							holder2.numView.setVisibility(View.VISIBLE);
							orderBuy.setOrderId(product.getProductId());
							if (product.getProductImage() != null && product.getProductImage().size() > 0) {
								orderBuy.setProductImage(((ImageBO) product.getProductImage().get(0)).getImage());
							}
							orderBuy.setProductName(product.getProductName());
							orderBuy.setProductPrice(product.getProductPrice());
							orderBuy.setBuycount(count);
							orderBuy.setDeliveryPrice(store.getDeliveryPrice());
							orderBuy.setStoreId(store.getStoreId());
							// A product new to this store's records takes the listener's current
							// count, which is 1 on its first tap.
							App.database.a(orderBuy);
						}
					} // 购物车不是该店的商品
					else {
						// The dialog is shown and the handler returns at once; the record list is
						// left as it is unless the clear choice is picked.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("清空购物车");
						builder.setTitle("清空购物车才能加入其他店铺商品");
						builder.setPositiveButton("不清空", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("清空", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The clear choice calls App.database.a with OrderBuyBO.class and
								// a null condition, then sends message 1 before closing the
								// dialog.
								App.database.a(OrderBuyBO.class, (String) null);
								handler.sendEmptyMessage(1);
								dialog.dismiss();
							}
						}).create().show();
						return;
					}
				} // 购物车里没有商品
				else {
					holder2.numView.setVisibility(View.VISIBLE);
					orderBuy.setOrderId(product.getProductId());
					if (product.getProductImage() != null && product.getProductImage().size() > 0) {
						orderBuy.setProductImage(((ImageBO) product.getProductImage().get(0)).getImage());
					}
					orderBuy.setProductName(product.getProductName());
					orderBuy.setProductPrice(product.getProductPrice());
					orderBuy.setBuycount(count);
					orderBuy.setDeliveryPrice(store.getDeliveryPrice());
					orderBuy.setStoreId(store.getStoreId());
					App.database.a(orderBuy);
				}
				// These lines are skipped when the different-store dialog is shown, so the badge
				// keeps its previous value.
				product.setProductNum(count);
				// The badge and totals are refreshed in place without notifyDataSetChanged;
				// setProductNum above makes the next getView for this row draw the same value.
				holder2.numView.setText(String.valueOf(count));
				((ProductTab) context).updateCartTotals();
			}
		});
		
		return convertView;
	}
	
	static class ProductListViewHolder {
		public TextView nameView,priceView,standardView,numView;
		public ImageView productImage;
		public LinearLayout addLayout;
	}
}
