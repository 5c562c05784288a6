/*
 * Shows merchants in a list, one row per DiscountPraiseMerchantBO with logo, name, address, phone
 * and opening hours; each text is set to empty when its field is empty. Row views are found once
 * and kept in a MerchantViewHolder on the row's tag. Tapping a row closes the hosting activity
 * with an open-enter/exit animation. The map icon asks the host to open the store map, and the
 * phone icon dials the number or shows a message when there is none. The context must be an
 * Activity, and a DiscountPraiseMerchantActivity for the map icon.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseMerchantActivity;
import com.calmevio.putianapp.model.DiscountPraiseMerchantBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MerchantAdapter extends BaseAdapter {
	private Context context;
	private List<DiscountPraiseMerchantBO> merchants;
	private boolean showAddress;

	private FinalBitmap imageLoader;

	public MerchantAdapter(Context context,
			List<DiscountPraiseMerchantBO> merchants, boolean isMap) {
		this.context = context;
		this.merchants = merchants;
		this.showAddress = isMap;

		// R.drawable.loding_gray is passed to both a and b of the FinalBitmap builder.
		this.imageLoader = FinalBitmap.create(context)
			.a(R.drawable.loding_gray)
			.b(R.drawable.loding_gray);
	}

	@Override
	public int getCount() {
		return this.merchants.size();
	}

	@Override
	public Object getItem(int position) {
		return this.merchants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DiscountPraiseMerchantBO merchant = this.merchants.get(position);
		MerchantViewHolder holder;
		if (convertView == null) {
			holder = new MerchantViewHolder();
			// With a null parent, the inflated row's root layout params are not applied, so the
			// list gives it default params.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.discount_praise_merchant_list_item, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.main_layout);
			holder.logo = (ImageView) convertView.findViewById(R.id.store_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.store_name_tv);
			holder.mapIcon = (ImageView) convertView
					.findViewById(R.id.store_addr_map_iv);
			holder.address = (TextView) convertView
					.findViewById(R.id.store_addr_tv);
			holder.phoneIcon = (ImageView) convertView
					.findViewById(R.id.store_phone_iv);
			holder.phone = (TextView) convertView
					.findViewById(R.id.store_phone_tv);
			holder.openTime = (TextView) convertView
					.findViewById(R.id.store_opentime_tv);
			convertView.setTag(holder);
		} else {
			holder = (MerchantViewHolder) convertView.getTag();
		}
		if (merchant != null) {
			// Listeners are reassigned on each bind because the holder may belong to a recycled
			// row; each one captures the current row's merchant.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// overridePendingTransition sets the animation of the transition the close
					// starts, so it must follow the close call.
					UiUtils.closeActivity((Activity) context);
					((Activity) context).overridePendingTransition(
							R.anim.activity_open_enter, R.anim.activity_open_exit);
				}
			});
			if (!TextUtils.isEmpty(merchant.store_logo)) {
				imageLoader.display(holder.logo, merchant.store_logo);
			} else {
				imageLoader.display(holder.logo, "NOPIC");
			}
			if (!TextUtils.isEmpty(merchant.store_name)) {
				holder.name.setText(merchant.store_name);
			} else {
				holder.name.setText("");
			}

			holder.mapIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DiscountPraiseMerchantActivity) context).openStoreMap(merchant);
				}
			});
			if (!TextUtils.isEmpty(merchant.store_address)) {
				holder.address.setText(merchant.store_address);
			} else {
				holder.address.setText("");
			}

			holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is checked when tapped, so a merchant with an empty store_tel
					// gets the message instead of a dial attempt.
					if (!TextUtils.isEmpty(merchant.store_tel)) {
						UiUtils.callPhone((Activity) context,
								merchant.store_tel);
					} else {
						UiUtils.showMessage(context, "暂无收录该商户电话");
					}
				}
			});
			if (!TextUtils.isEmpty(merchant.store_tel)) {
				holder.phone.setText(merchant.store_tel);
			} else {
				holder.phone.setText("");
			}

			if (!TextUtils.isEmpty(merchant.store_workingtime)) {
				holder.openTime.setText(merchant.store_workingtime);
			} else {
				holder.openTime.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Views of one merchant row, found once at inflation and reused through the row's tag.
	 */
	static class MerchantViewHolder {
		public RelativeLayout layout;
		public ImageView logo;
		public TextView name;
		public ImageView mapIcon;
		public TextView address;
		public ImageView phoneIcon;
		public TextView phone;
		public TextView openTime;
	}
}
