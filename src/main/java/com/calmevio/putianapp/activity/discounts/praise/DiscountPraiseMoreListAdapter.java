/*
 * Fills rows of the discount_praise_info_more_discount_list_item layout from a list of
 * DiscountPraiseInfoBO records, reusing recycled rows through a ViewHolder2 held in each view's
 * tag. Binding follows the same steps as the other list adapter: a picture through one shared
 * image loader, new and hot badges, title, a type icon, description, prices and sold count. A tap
 * opens one of three detail screens by type_id, which needs an Activity as the Context. Here the
 * old price and its dis_line view are shown or hidden as two separate views rather than as one
 * block.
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

public class DiscountPraiseMoreListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's own list is used, so count and rows reflect that list's current contents when
	 * the widget asks again.
	 */
	private List<DiscountPraiseInfoBO> items;
	/**
	 * One loader serves every row, and both of its chained setup calls receive the loding_gray
	 * drawable.
	 */
	private FinalBitmap imageLoader;

	public DiscountPraiseMoreListAdapter(Context context,
			List<DiscountPraiseInfoBO> items) {
		this.context = context;
		this.items = items;
		imageLoader = FinalBitmap.create(context)
				.a(R.drawable.loding_gray)
				.b(R.drawable.loding_gray);
	}

	@Override
	public int getCount() {
		// Throws if the list is null. An empty list gives an empty widget.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DiscountPraiseInfoBO info = items.get(position);

		ViewHolder2 holder = null;
		// Inflates and looks up the child views only when no recycled row is offered. Otherwise
		// the holder saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discount_praise_info_more_discount_list_item, null);
			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
			holder.discountImage = (ImageView)convertView.findViewById(R.id.discount_iv);
			holder.hotIcon = (ImageView)convertView.findViewById(R.id.hot_iv);
			holder.newIcon = (ImageView)convertView.findViewById(R.id.new_iv);
			holder.titleText = (TextView)convertView.findViewById(R.id.title_tv);
			holder.photoIcon = (ImageView)convertView.findViewById(R.id.photo_icon_iv);
			holder.contentText = (TextView)convertView.findViewById(R.id.content_tv);
			holder.priceText = (TextView)convertView.findViewById(R.id.price_tv);
			holder.oldPriceText = (TextView)convertView.findViewById(R.id.old_price_tv);
			holder.disLine = (TextView)convertView.findViewById(R.id.dis_line);
			holder.soldText = (TextView)convertView.findViewById(R.id.yishou_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2)convertView.getTag();
		}

		if(info != null)
		{
			// Set again on each bind, so a reused row's tap follows the record now shown. Types 1
			// and 3 send id, type 2 sends second_id, and other types do nothing. The cast needs
			// the adapter's Context to be an Activity.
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
			// Whether or not image is empty, display is called, using "NOPIC" for the empty case,
			// so the reused ImageView never keeps a request for an earlier record.
			if (!TextUtils.isEmpty(info.image))
			{
				imageLoader.display(holder.discountImage, info.image);
			} else {
				imageLoader.display(holder.discountImage, "NOPIC");
			}
			// Badges appear only for the value 1, and both branches are needed to reset a recycled
			// row.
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
			// Clearing empty fields keeps a reused row from showing the previous record's text.
			if (!TextUtils.isEmpty(info.title)) {
				holder.titleText.setText(info.title);
			} else {
				holder.titleText.setText("");
			}
			// Picks the type icon from the same type_id values the tap handler uses. Unknown types
			// hide it.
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
			// Types other than 1 need an empty or numeric shop_price, or binding throws; "12.5"
			// becomes "￥12.50".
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

			// The old price and dis_line are shown together when market_price is non-empty and
			// hidden together otherwise. Non-type-1 values are parsed, e.g. "9" becomes "￥9.00",
			// and a non-numeric one throws during binding.
			if (!TextUtils.isEmpty(info.market_price)) {
				holder.oldPriceText.setVisibility(View.VISIBLE);
				holder.disLine.setVisibility(View.VISIBLE);
				if(info.type_id == 1)
				{
					holder.oldPriceText.setText(info.market_price);
				}
				else
				{
					holder.oldPriceText.setText("￥" + String.format("%.2f", Float.parseFloat(info.market_price)));
				}
			} else {
				holder.oldPriceText.setVisibility(View.GONE);
				holder.disLine.setVisibility(View.GONE);
			}
			// The sold count is the fixed label followed by join_num, e.g. 15 gives "已售15".
			holder.soldText.setText("已售" + info.join_num);
		}

		return convertView;
	}


	/**
	 * Child views of one row, looked up once at inflation and stored as that row's tag.
	 */
	static class ViewHolder2 {
		public RelativeLayout mainLayout;
		public ImageView	discountImage;
		public ImageView hotIcon, newIcon;
		public TextView titleText;
		public ImageView photoIcon;
		public TextView contentText;
		public TextView priceText;
		public TextView oldPriceText;
		public TextView disLine;
		public TextView soldText;
	}

}
