/*
 * Renders discount offers as list rows with hot and new badges, a picture, a title, a description,
 * a star rating, a participant count and a category-specific line showing what remains. Three
 * constructors choose the display mode. The default shows everything, a positive hideRatingMode
 * hides the rating bar, and compactMode hides both the rating bar and the remaining line.
 * compactMode is applied after the category branch, so it overrides it. Pictures go through a
 * FinalBitmap loader built once per adapter, and only while the global network flag is set.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountAdapter extends BaseAdapter {
	private Context context;
    private List<DiscountBO> discounts;
    private boolean compactMode;
    /**
     * Any value above zero hides the rating bar; the default 0 keeps it visible.
     */
    private int hideRatingMode = 0;
    /** 图片加载类 */
    private FinalBitmap imageLoader;

    public DiscountAdapter(Context context, List<DiscountBO> discounts) {
        this.context = context;
        this.discounts = discounts;

        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
    }
    public DiscountAdapter(Context context, List<DiscountBO> discounts, int hideRatingMode) {
        this.context = context;
        this.discounts = discounts;
        this.hideRatingMode = hideRatingMode;

        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
    }
    public DiscountAdapter(Context context, List<DiscountBO> discounts,boolean compactMode) {
        this.context = context;
        this.discounts = discounts;
        this.compactMode = compactMode;

        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
    }
	@Override
	public int getCount() {
		return discounts.size();
	}

	@Override
	public Object getItem(int position) {
		return discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DiscountBO discount = discounts.get(position);
		DiscountViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.discount_list_item, null);
            holder = new DiscountViewHolder();

            holder.hotIcon = (ImageView) view.findViewById(R.id.iv_hot);
            holder.newIcon = (ImageView) view.findViewById(R.id.iv_new);
            holder.discountImage = (ImageView) view.findViewById(R.id.discount_iv);
            holder.overdueIcon = (ImageView) view.findViewById(R.id.iv_overdue);
            holder.titleText = (TextView) view.findViewById(R.id.title_tv);
            holder.contentText = (TextView) view.findViewById(R.id.content_tv);
            holder.personNumText = (TextView) view.findViewById(R.id.personNum_tv);
            holder.excessText = (TextView) view.findViewById(R.id.excess_tv);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

            view.setTag(holder);
        } else {
            holder = (DiscountViewHolder) view.getTag();
        }

        if (discount != null) {
            if (discount.getHot() == 1) {
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.content_hot);
            } else {
                holder.hotIcon.setVisibility(View.GONE);
            }

            if (discount.getNews() == 1) {
                holder.newIcon.setVisibility(View.VISIBLE);
                holder.newIcon.setBackgroundResource(R.drawable.new_icon);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }

            // With no image URL or no network the placeholder is set directly, so a recycled row
            // never keeps the previous offer's picture.
            if (!TextUtils.isEmpty(discount.getImage()) && App.networkReady)
                imageLoader.display(holder.discountImage, discount.getImage());
            else
                holder.discountImage.setImageResource(R.drawable.youhui_list_wutu);
            
            // Title and description are written only when non-empty, so an empty value leaves
            // whatever text the recycled row showed last. Each '|' in the description becomes a
            // line break.
            if (!TextUtils.isEmpty(discount.getTitle()))
                holder.titleText.setText(discount.getTitle());
            if (!TextUtils.isEmpty(discount.getDesc()))
                holder.contentText.setText(discount.getDesc().replace("|", "\n"));
            // The rating arrives as a string and is parsed with Float.valueOf, which throws
            // NumberFormatException for non-numeric text.
            if(!TextUtils.isEmpty(discount.getRatingBar())) {
            	holder.ratingBar.setRating(Float.valueOf(discount.getRatingBar()));
            }
            // Category 1 counts downloads and hides the remaining line. Category 2 counts group
            // members and shows a countdown. Category 3 counts participants and shows the
            // remaining stock. Any other category writes neither text field.
            if (discount.getCategoryId() == 1) {
                // 下载
            	holder.personNumText.setText(String.valueOf(discount.getPersonNum()) + "人下载");
            	holder.excessText.setVisibility(View.GONE);
            } else if (discount.getCategoryId() == 2) {
            	holder.personNumText.setText(String.valueOf(discount.getPersonNum()) + "人参团");
                // The countdown is in seconds. For example, 90061 gives 90061/3600/24 = 1 day,
                // 90061/3600%24 = 1 hour and 90061/60%60 = 1 minute.
                holder.excessText.setText("剩余" + discount.getCountDown() / 3600 / 24 + "天" + discount.getCountDown() / 3600 % 24 + "时" + discount.getCountDown() / 60 % 60 + "分");
                holder.excessText.setVisibility(View.VISIBLE);

            } else if (discount.getCategoryId() == 3) {
            	holder.personNumText.setText(String.valueOf(discount.getPersonNum()) + "人参加");
                holder.excessText.setText("剩余" + String.valueOf(discount.getBalance()) + "份");// 剩余多少份
                holder.excessText.setVisibility(View.VISIBLE);
            }

            // The overdue marker is hidden for 1 and -1 and shown for every other value, such as
            // 0.
            if (discount.getIsHadDiscount() == 1 || discount.getIsHadDiscount() == -1)
                holder.overdueIcon.setVisibility(View.GONE);
            else
                holder.overdueIcon.setVisibility(View.VISIBLE);
            
            if(hideRatingMode > 0){
            	holder.ratingBar.setVisibility(View.GONE);
            }else{
            	holder.ratingBar.setVisibility(View.VISIBLE);
            }
            
            // This runs after the mode check above, so compactMode hides the rating bar even when
            // hideRatingMode is 0.
            if(compactMode){
            	holder.ratingBar.setVisibility(View.GONE);
            	holder.excessText.setVisibility(View.GONE);
            }
        }

        return view;
	}

	static class DiscountViewHolder {
		public TextView contentText;
		public TextView titleText;
		public TextView personNumText;
		public TextView excessText;
        public ImageView discountImage;
        public ImageView newIcon;
        public ImageView hotIcon;
        public ImageView overdueIcon;
        public RatingBar ratingBar;
	}
}
