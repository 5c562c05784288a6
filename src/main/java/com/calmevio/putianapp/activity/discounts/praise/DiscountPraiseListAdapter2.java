/*
 * Binds a list of DiscountPraiseBO entries to list rows. Each row shows the store image and the
 * new/hot badges, then one of two panels: a union panel with cashback, prices and sold count, or a
 * plain panel with description and visit count. getView inflates a row only when no recycled view
 * is given and caches its child views in a DiscountPraiseListHolder stored as the view's tag.
 * Reused rows are rebound through that holder. Tapping a row opens DiscountPraiseInfoActivity with
 * the item's store_id.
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
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.model.DiscountPraiseBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseListAdapter2 extends BaseAdapter
{
	private Context context;
	/**
	 * The caller's list is held by reference, so count and positions follow that list; changes to
	 * it appear once notifyDataSetChanged is called.
	 */
	private List<DiscountPraiseBO> items;
    /**
     * One image loader is built in the constructor and shared by every row, not created per bind.
     */
    private FinalBitmap imageLoader;

	public DiscountPraiseListAdapter2(Context context, List<DiscountPraiseBO> items)
	{
		this.context = context;
		this.items = items;

        this.imageLoader = FinalBitmap.create(context)
                .a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return items.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		// The item is read before the recycling check; a null entry still gets a row view, but
		// none of that view's children are rebound.
		final DiscountPraiseBO item = items.get(i);
		DiscountPraiseListHolder holder;
		// No recycled view: inflate the layout and look up every child once, then keep the holder
		// on the tag so later binds skip findViewById.
		if (view == null)
		{
			holder = new DiscountPraiseListHolder();
			view = LayoutInflater.from(context).inflate(R.layout.discount_praise_list_item, null);
			holder.mainLayout = (RelativeLayout)view.findViewById(R.id.main_layout);
			holder.discountImage = (ImageView)view.findViewById(R.id.discount_iv);
			holder.hotImage = (ImageView)view.findViewById(R.id.hot_iv);
			holder.newImage = (ImageView)view.findViewById(R.id.new_iv);

			holder.unionLayout = (RelativeLayout)view.findViewById(R.id.lianmeng_layout);
			holder.unionTitle = (TextView)view.findViewById(R.id.lianmeng_title_tv);
			holder.unionHuibi = (TextView)view.findViewById(R.id.lianmeng_huibi_tv);
			holder.unionContent = (TextView)view.findViewById(R.id.lianmeng_content_tv);
			holder.unionPrice = (TextView)view.findViewById(R.id.lianmeng_price_tv);
			holder.unionOldPrice = (TextView)view.findViewById(R.id.lianmeng_old_price_tv);
			holder.unionPriceLine = (TextView)view.findViewById(R.id.lianmeng_dis_line);
			holder.unionSold = (TextView)view.findViewById(R.id.lianmeng_yishou_tv);

			holder.plainLayout = (RelativeLayout)view.findViewById(R.id.not_lianmeng_layout);
			holder.plainTitle = (TextView)view.findViewById(R.id.not_lianmeng_title_tv);
			holder.plainContent = (TextView)view.findViewById(R.id.not_lianmeng_content_tv);
			holder.plainEye = (TextView)view.findViewById(R.id.not_lianmeng_eye_tv);

			view.setTag(holder);
		}
		else
		{
			holder = (DiscountPraiseListHolder)view.getTag();
		}

		if (item != null)
		{
			// A new listener on each bind captures this item, so a recycled row opens the store it
			// now shows rather than its earlier one. The context must be an Activity for the cast
			// in onClick.
			holder.mainLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(context, DiscountPraiseInfoActivity.class);
					intent.putExtra("store_id", item.store_id);
					UiUtils.startIntent((Activity) context, intent);
				}
			});

			// Both branches call display, so a reused row's image view always gets a new request
			// for the current item.
			if (!TextUtils.isEmpty(item.store_image))
			{
				imageLoader.display(holder.discountImage, item.store_image);
			}
			else
			{
				imageLoader.display(holder.discountImage, "NOPIC");
			}
			
			// Each badge is set both ways because a recycled row may still show the previous
			// item's badge.
			if (item.is_new == 1)
			{
				holder.newImage.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.newImage.setVisibility(View.GONE);
			}
			if(item.is_hot == 1)
			{
				holder.hotImage.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.hotImage.setVisibility(View.GONE);
			}

			// Exactly one panel is shown: is_union 1 shows the union panel and hides the plain
			// one, and any other value does the reverse.
			if (item.is_union == 1)
			{
				holder.unionLayout.setVisibility(View.VISIBLE);
				holder.plainLayout.setVisibility(View.GONE);

				// TextUtils.isEmpty covers null as well as "", and both cases write an empty
				// string so a reused row does not keep the old text.
				if (!TextUtils.isEmpty(item.store_name))
				{
					holder.unionTitle.setText(item.store_name);
				}
				else
				{
					holder.unionTitle.setText("");
				}

				// send_gold is joined with a fixed suffix, e.g. 5 becomes "5惠币".
				holder.unionHuibi.setText(item.send_gold + "惠币");

				if (!TextUtils.isEmpty(item.store_description))
				{
					holder.unionContent.setText(item.store_description);
				}
				else
				{
					holder.unionContent.setText("");
				}

				holder.unionPrice.setText(item.shop_price);
				// The old price and its line view appear or hide together, shown only when
				// market_price is non-empty.
				if (!TextUtils.isEmpty(item.market_price))
				{
					holder.unionOldPrice.setVisibility(View.VISIBLE);
					holder.unionPriceLine.setVisibility(View.VISIBLE);
					holder.unionOldPrice.setText(item.market_price);
				}
				else
				{
					holder.unionOldPrice.setVisibility(View.GONE);
					holder.unionPriceLine.setVisibility(View.GONE);
				}

				// join_number follows a fixed prefix, e.g. 12 becomes "已售12".
				holder.unionSold.setText("已售" + item.join_number);
			}
			else
			{
				holder.unionLayout.setVisibility(View.GONE);
				holder.plainLayout.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(item.store_name))
				{
					holder.plainTitle.setText(item.store_name);
				}
				else
				{
					holder.plainTitle.setText("");
				}

				if (!TextUtils.isEmpty(item.store_description))
				{
					holder.plainContent.setText(item.store_description);
				}
				else
				{
					holder.plainContent.setText("");
				}

				// Appending "" makes the argument a String, so setText shows the value itself.
				holder.plainEye.setText(item.visit_count + "");
			}
		}

		return view;
	}

	/**
	 * Holds the child views of one row, looked up once when it is inflated. The union and plain
	 * groups belong to the two panels, which are shown one at a time.
	 */
	static class DiscountPraiseListHolder
	{
		public RelativeLayout mainLayout;
		public ImageView discountImage;
		public ImageView hotImage;
		public ImageView newImage;

		public RelativeLayout unionLayout;
		public TextView unionTitle;
		public TextView unionHuibi;
		public TextView unionContent;
		public TextView unionPrice;
		public TextView unionOldPrice;
		public TextView unionPriceLine;
		public TextView unionSold;

		public RelativeLayout plainLayout;
		public TextView plainTitle;
		public TextView plainContent;
		public TextView plainEye;
	}
}
