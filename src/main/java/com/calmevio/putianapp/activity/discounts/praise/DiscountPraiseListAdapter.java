/*
 * Binds a list of DiscountPraiseInfoBO records to rows of the
 * discount_praise_info_for_discount_list_item layout for an adapter-backed list widget. getView
 * reuses recycled rows through a ViewHolder2 kept in the view tag, then fills the picture, new and
 * hot badges, title, type icon, description, prices and sold count from the record at that
 * position. Tapping a row opens one of three detail screens chosen by type_id, so the Context
 * given to the constructor must be an Activity. Type 1 prices are shown as given, while other
 * types are parsed and shown as currency.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseDiscountInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept, not copied, so the row count and contents follow changes to that
	 * list once the adapter is told its data changed.
	 */
	private List<DiscountPraiseInfoBO> items;
	/**
	 * One loader is built per adapter, given the loding_gray drawable in both chained calls, and
	 * every row's picture goes through it.
	 */
	private FinalBitmap imageLoader;

	public DiscountPraiseListAdapter(Context context,
			List<DiscountPraiseInfoBO> items) {
		this.context = context;
		this.items = items;
		imageLoader = FinalBitmap.create(context)
				.a(R.drawable.loding_gray)
				.b(R.drawable.loding_gray);
	}

	@Override
	public int getCount() {
		// A null list throws here, and an empty list gives no rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DiscountPraiseInfoBO info = items.get(position);

		ViewHolder2 holder = null;
		// A new row is inflated and its views looked up once, then stored as the tag. A recycled
		// row reads them back from the tag, so findViewById runs only on first inflation.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discount_praise_info_for_discount_list_item, null);
			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
			holder.discountImage = (ImageView)convertView.findViewById(R.id.discount_iv);
			holder.hotIcon = (ImageView)convertView.findViewById(R.id.hot_iv);
			holder.newIcon = (ImageView)convertView.findViewById(R.id.new_iv);
			holder.titleText = (TextView)convertView.findViewById(R.id.title_tv);
			holder.photoIcon = (ImageView)convertView.findViewById(R.id.photo_icon_iv);
			holder.contentText = (TextView)convertView.findViewById(R.id.content_tv);
			holder.priceText = (TextView)convertView.findViewById(R.id.price_tv);
			holder.oldPriceLayout = (RelativeLayout)convertView.findViewById(R.id.old_price_layout);
			holder.oldPriceText = (TextView)convertView.findViewById(R.id.old_price_tv);
			holder.disLine = (TextView)convertView.findViewById(R.id.dis_line);
			holder.soldText = (TextView)convertView.findViewById(R.id.yishou_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2)convertView.getTag();
		}

		if(info != null)
		{
			// The listener is replaced on every bind so that a recycled row opens the record it
			// now shows. type_id 1 and 3 pass the record's id, 2 passes second_id instead, and any
			// other value makes the tap do nothing.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(info.type_id == 1)
					{
						// 优惠信息
						Intent intent = new Intent(context, DiscountPraiseDiscountInfoActivity.class);
						intent.putExtra("discount_id", info.id);
						UiUtils.startIntent((Activity)context, intent);
					}
					else if(info.type_id == 2)
					{
						Intent intent = new Intent(context, CoinChartsInfo.class);
						intent.putExtra("coincharts_id", info.second_id);
						UiUtils.startIntent((Activity)context, intent);
					}
					else if(info.type_id == 3)
					{
						// 活动信息
						Intent intent = new Intent(context, DiscountPraiseExerciseInfoActivity.class);
						intent.putExtra("activity_id", info.id);
						UiUtils.startIntent((Activity)context, intent);
					}
				}
			});
			// Both branches call display, with the fixed string "NOPIC" when image is empty, so a
			// recycled ImageView always gets a new request for the current record.
			if (!TextUtils.isEmpty(info.image))
			{
				imageLoader.display(holder.discountImage, info.image);
			} else {
				imageLoader.display(holder.discountImage, "NOPIC");
			}
			// Each badge is set both ways because a recycled row keeps whatever visibility the
			// previous record left. Only the value 1 shows it.
			if(info.is_new == 1)
			{
				holder.newIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.newIcon.setVisibility(View.GONE);
			}
			if(info.is_hot == 1)
			{
				holder.hotIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.hotIcon.setVisibility(View.GONE);
			}
			// Empty text is written out explicitly so a recycled row drops the previous record's
			// title.
			if (!TextUtils.isEmpty(info.title)) {
				holder.titleText.setText(info.title);
			} else {
				holder.titleText.setText("");
			}
			// The type icon uses the same three type_id values as the tap handler, and any other
			// type hides it.
			if(info.type_id == 1)
			{
				holder.photoIcon.setVisibility(View.VISIBLE);
				holder.photoIcon.setBackgroundResource(R.drawable.icon_hui);
			}
			else if(info.type_id == 2)
			{
				holder.photoIcon.setVisibility(View.VISIBLE);
				holder.photoIcon.setBackgroundResource(R.drawable.icon_zhuan);
			}
			else if(info.type_id == 3)
			{
				holder.photoIcon.setVisibility(View.VISIBLE);
				holder.photoIcon.setBackgroundResource(R.drawable.icon_qiang);
			}
			else
			{
				holder.photoIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(info.description)) {
				holder.contentText.setText(info.description);
			} else {
				holder.contentText.setText("");
			}
			// Type 1 prices are shown as given; other types must hold a number or be empty, and a
			// non-numeric shop_price throws while binding, e.g. "12.5" shows as "￥12.50".
			if(info.type_id == 1)
			{
				holder.priceText.setText(info.shop_price);
			}
			else if (TextUtils.isEmpty(info.shop_price))
			{
				holder.priceText.setText("");
			}
			else
			{
				holder.priceText.setText("￥" + String.format("%.2f", Float.parseFloat(info.shop_price)));
			}

			// The old-price block is shown only for a non-empty market_price. Type 1 shows it
			// verbatim, while other types are parsed like shop_price, e.g. "30" gives "￥30.00". A
			// non-numeric value throws while the row is being bound.
			if (!TextUtils.isEmpty(info.market_price)) {
				holder.oldPriceLayout.setVisibility(View.VISIBLE);
				if(info.type_id == 1)
				{
					holder.oldPriceText.setText(info.market_price);
				}
				else
				{
					holder.oldPriceText.setText("￥" + String.format("%.2f", Float.parseFloat(info.market_price)));
				}
			} else {
				holder.oldPriceLayout.setVisibility(View.GONE);
			}
			// join_num is appended to the fixed label, e.g. a join_num of 8 gives "已售8".
			holder.soldText.setText("已售" + info.join_num);
		}

		return convertView;
	}


	/**
	 * Caches one row's child views, found at inflation and kept as that row's tag.
	 */
	static class ViewHolder2 {
		public RelativeLayout mainLayout;
		public ImageView	discountImage;
		public ImageView hotIcon, newIcon;
		public TextView titleText;
		public ImageView photoIcon;
		public TextView contentText;
		public TextView priceText;
		public RelativeLayout oldPriceLayout;
		public TextView oldPriceText;
		public TextView disLine;
		public TextView soldText;
	}

}
