/*
 * Binds DiscountPraiseThemeBO entries to rows whose shape depends on group_cid. A group_cid of 1
 * gives a timed sale row with prices, a participant count and a join button whose action depends
 * on whether the sale has started. Any other value gives a store row split into union and plain
 * panels. Child views are cached in a DiscountPraiseThemeHolder kept on the view's tag. Taps open
 * DiscountPraiseExerciseInfoActivity for a result, open DiscountPraiseInfoActivity or Login, or
 * call addRemind/removeRemind on the hosting DiscountPraiseThemeActivity, which the context must
 * be for that path.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.model.DiscountPraiseThemeBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseThemeAdapter extends BaseAdapter
{
	private Context context;
	private List<DiscountPraiseThemeBO> themes;
	/**
	 * Passed unchanged, together with the row position, to the sale detail screen and to
	 * addRemind/removeRemind.
	 */
	private boolean isSearch;
    private FinalBitmap imageLoader;

	public DiscountPraiseThemeAdapter(Context context, List<DiscountPraiseThemeBO> themes, boolean isSearch)
	{
		this.context = context;
		// The caller's list is held by reference, so positions given to listeners index into that
		// same list.
		this.themes = themes;
		this.isSearch = isSearch;

        this.imageLoader = FinalBitmap.create(context)
                .a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray);
	}

	@Override
	public int getCount()
	{
		return themes.size();
	}

	@Override
	public Object getItem(int i)
	{
		return themes.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
		// A null theme leaves a reused view exactly as it was last bound.
		final DiscountPraiseThemeBO theme = themes.get(i);
		DiscountPraiseThemeHolder holder;
		if (view == null)
		{
			holder = new DiscountPraiseThemeHolder();
			view = LayoutInflater.from(context).inflate(R.layout.discount_praise_theme_list_item, null);
			holder.mainLayout = (RelativeLayout)view.findViewById(R.id.main_layout);
			holder.discountImage = (ImageView)view.findViewById(R.id.discount_iv);
			holder.hotIcon = (ImageView)view.findViewById(R.id.hot_iv);
			holder.newIcon = (ImageView)view.findViewById(R.id.new_iv);

			holder.activityLayout = (RelativeLayout)view.findViewById(R.id.activity_layout);
			holder.activityTitle = (TextView)view.findViewById(R.id.title_tv);
			holder.activityPrice = (TextView)view.findViewById(R.id.price_tv);
			holder.activityOldPrice = (TextView)view.findViewById(R.id.old_price_tv);
			holder.activityPriceLine = (TextView)view.findViewById(R.id.dis_line);
			holder.joinLayout = (LinearLayout)view.findViewById(R.id.join_layout);
			holder.joinCount = (TextView)view.findViewById(R.id.join_number_tv);
			holder.waitBeginTime = (TextView)view.findViewById(R.id.wait_begin_time_tv);
			holder.tipText = (TextView)view.findViewById(R.id.tip_tv);

			holder.unionLayout = (RelativeLayout)view.findViewById(R.id.lianmeng_layout);
			holder.unionTitle = (TextView)view.findViewById(R.id.lianmeng_title_tv);
			holder.unionCashbackLayout = (LinearLayout)view.findViewById(R.id.lianmeng_huibi_layout);
			holder.unionCashback = (TextView)view.findViewById(R.id.lianmeng_huibi_tv);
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
			holder = (DiscountPraiseThemeHolder)view.getTag();
		}

		if (theme != null)
		{
			// The row opens the sale detail for a result when group_cid is 1 and the store detail
			// otherwise. The listener is recreated on each bind so it follows the row's current
			// theme.
			holder.mainLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (theme.group_cid == 1)
					{
						Intent intent = new Intent(context, DiscountPraiseExerciseInfoActivity.class);
						intent.putExtra("activity_id", theme.activity_id);
						intent.putExtra("position", i);
						intent.putExtra("is_search", isSearch);
						// Started for a result with request code 11, which the host activity sees
						// in onActivityResult.
						UiUtils.startIntentForResult((Activity) context, intent, 11);
					}
					else
					{
						Intent intent = new Intent(context, DiscountPraiseInfoActivity.class);
						intent.putExtra("store_id", theme.store_id);
						UiUtils.startIntent((Activity) context, intent);
					}
				}
			});

			// Sale rows hide both store panels, and the store branch hides the sale layout, so a
			// recycled row switches cleanly between the two shapes.
			if (theme.group_cid == 1)
			{
				holder.activityLayout.setVisibility(View.VISIBLE);
				holder.unionLayout.setVisibility(View.GONE);
				holder.plainLayout.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(theme.activity_image))
				{
					imageLoader.display(holder.discountImage, theme.activity_image);
				}
				else
				{
					imageLoader.display(holder.discountImage, "NOPIC");
				}

				// Sale rows take their badges from activity_new and activity_hot, not from is_new
				// and is_hot; each badge is set both ways for recycled rows.
				if (theme.activity_new == 1)
				{
					holder.newIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.newIcon.setVisibility(View.GONE);
				}
				if(theme.activity_hot == 1)
				{
					holder.hotIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.hotIcon.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(theme.activity_title))
				{
					holder.activityTitle.setText(theme.activity_title);
				}
				else
				{
					holder.activityTitle.setText("");
				}
				
				// Prices get two decimals behind a yen sign, e.g. 12.5 shows as ￥12.50; the stored
				// values must be numeric for Double.valueOf.
				holder.activityPrice.setText("￥" + String.format("%.2f", Double.valueOf(theme.activity_shop_price)));
				holder.activityOldPrice.setText("￥" + String.format("%.2f", Double.valueOf(theme.activity_market_price)));

				// The join button has three outcomes. A started sale opens the detail, the same as
				// a row tap. Before the start, a user with no currentUser or a user id of 0 or
				// less is sent to Login with a prompt. A signed-in user toggles the reminder
				// through the host activity: is_remind 1 removes it and anything else adds it.
				holder.joinLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Example: current_time 1000 and start_time 1200 give -200, so the sale
						// has not started; equal times count as started.
						if (theme.current_time - theme.start_time >= 0)
						{
							Intent intent = new Intent(context, DiscountPraiseExerciseInfoActivity.class);
							intent.putExtra("activity_id", theme.activity_id);
							intent.putExtra("position", i);
							intent.putExtra("is_search", isSearch);
							UiUtils.startIntentForResult((Activity) context, intent, 11);
						}
						else
						{
							if (App.currentUser == null || App.currentUser.getUserId() <= 0)
							{
								Intent intent = new Intent(context, Login.class);
								UiUtils.startIntent((Activity) context, intent);
								UiUtils.showMessage(context, "请先登录！");
							}
							else
							{
								if (theme.is_remind == 1)
								{
									// 移除提醒
									((DiscountPraiseThemeActivity)context).removeRemind(i, theme.activity_id, isSearch);
								}
								else
								{
									// 添加提醒
									((DiscountPraiseThemeActivity)context).addRemind(i, theme.activity_id, isSearch);
								}
							}
						}
					}
				});

				// This is the same started test the join listener uses, so the label matches what
				// a tap on the button does.
				if (theme.current_time - theme.start_time >= 0)
				{
					holder.waitBeginTime.setVisibility(View.GONE);
					holder.joinCount.setVisibility(View.VISIBLE);
					holder.joinCount.setText(theme.activity_join + "人参与");
					
					// In stock, the button gets white text and is enabled. When activity_storage
					// is 0 or below, it gets grey text, the disabled background and
					// setEnabled(false), so taps on the button are not delivered.
					if (theme.activity_storage > 0)
					{
						holder.joinCount.setTextColor(Color.parseColor("#ffffff"));
						holder.tipText.setTextColor(Color.parseColor("#ffffff"));
						holder.tipText.setText("立即抢购");
						holder.joinLayout.setBackgroundResource(R.drawable.btn_addshop);
						holder.joinLayout.setEnabled(true);
					}
					else
					{
						holder.joinCount.setTextColor(Color.parseColor("#bbbbbb"));
						holder.tipText.setTextColor(Color.parseColor("#bbbbbb"));
						holder.tipText.setText("已抢光");
						holder.joinLayout.setBackgroundResource(R.drawable.btn_disable);
						holder.joinLayout.setEnabled(false);
					}
				}
				else
				{
					// Every style the started branch may have changed is reset here, because a
					// recycled row can arrive grey and disabled from a sold-out sale.
					holder.waitBeginTime.setVisibility(View.VISIBLE);
					holder.joinCount.setVisibility(View.GONE);
					holder.joinLayout.setBackgroundResource(R.drawable.btn_activity_nostart);
					holder.joinLayout.setEnabled(true);
					holder.joinCount.setTextColor(Color.parseColor("#ffffff"));
					holder.tipText.setTextColor(Color.parseColor("#ffffff"));
					holder.waitBeginTime.setText(AppUtils.formatDateTime(theme.start_time, true) + "开抢");
					// The tip text names the action a tap will take, using the same is_remind test
					// as the join listener.
					if (theme.is_remind == 1)
					{
						holder.tipText.setText("取消提醒");
					}
					else
					{
						holder.tipText.setText("提醒我");
					}
				}
			}
			else
			{
				holder.activityLayout.setVisibility(View.GONE);
				holder.unionLayout.setVisibility(View.VISIBLE);
				holder.plainLayout.setVisibility(View.VISIBLE);
	
				// Store rows read store_image, is_new and is_hot rather than the activity_ fields.
				if (!TextUtils.isEmpty(theme.store_image))
				{
					imageLoader.display(holder.discountImage, theme.store_image);
				}
				else
				{
					// As in the sale branch, a placeholder load replaces a recycled row's bitmap
					// above this background.
					holder.discountImage.setBackgroundResource(R.drawable.loding_gray);
					imageLoader.display(holder.discountImage, "NOPIC");
				}
				
				if (theme.is_new == 1)
				{
					holder.newIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.newIcon.setVisibility(View.GONE);
				}
				if(theme.is_hot == 1)
				{
					holder.hotIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.hotIcon.setVisibility(View.GONE);
				}
	
				// Union stores show cashback, two-decimal prices and a sold count; other stores
				// show description and visit count, and the panel not used is hidden.
				if (theme.is_union == 1)
				{
					holder.unionLayout.setVisibility(View.VISIBLE);
					holder.plainLayout.setVisibility(View.GONE);
	
					if (!TextUtils.isEmpty(theme.store_name))
					{
						holder.unionTitle.setText(theme.store_name);
					}
					else
					{
						holder.unionTitle.setText("");
					}
	
					// send_gold is joined with a fixed suffix, e.g. 5 becomes "5惠币".
					holder.unionCashback.setText(theme.send_gold + "惠币");
	
					if (!TextUtils.isEmpty(theme.store_description))
					{
						holder.unionContent.setText(theme.store_description);
					}
					else
					{
						holder.unionContent.setText("");
					}
	
					// Formatted as in the sale branch, e.g. 8 shows as ￥8.00; both values must be
					// numeric for Double.valueOf.
					holder.unionPrice.setText("￥" + String.format("%.2f", Double.valueOf(theme.shop_price)));
					holder.unionOldPrice.setText("￥" + String.format("%.2f", Double.valueOf(theme.market_price)));
	
					holder.unionSold.setText("已售" + theme.join_number);
				}
				else
				{
					holder.unionLayout.setVisibility(View.GONE);
					holder.plainLayout.setVisibility(View.VISIBLE);
	
					if (!TextUtils.isEmpty(theme.store_name))
					{
						holder.plainTitle.setText(theme.store_name);
					}
					else
					{
						holder.plainTitle.setText("");
					}
	
					if (!TextUtils.isEmpty(theme.store_description))
					{
						holder.plainContent.setText(theme.store_description);
					}
					else
					{
						holder.plainContent.setText("");
					}
	
					// Appending "" makes the argument a String, so setText shows the count itself.
					holder.plainEye.setText(theme.visit_count + "");
				}
			}
		}

		return view;
	}

	/**
	 * One holder per inflated row carries the views of all three panels, since a row can later be
	 * rebound as either a sale or a store.
	 */
	static class DiscountPraiseThemeHolder
	{
		public RelativeLayout mainLayout;
		public ImageView discountImage;
		public ImageView hotIcon;
		public ImageView newIcon;

		private RelativeLayout activityLayout;
		public TextView activityTitle;
		public TextView activityPrice;
		public TextView activityOldPrice;
		public TextView activityPriceLine;
		public LinearLayout joinLayout;	
		public TextView joinCount;
		public TextView waitBeginTime;
		public TextView tipText;

		public RelativeLayout unionLayout;
		public TextView unionTitle;
		public LinearLayout unionCashbackLayout;
		public TextView unionCashback;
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
