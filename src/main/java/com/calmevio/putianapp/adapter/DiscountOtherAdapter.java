/*
 * Shows other discount offers as simple rows of a title and a picture. Pictures are fetched by a
 * FinalBitmap loader created once per adapter and configured with two list drawables. Rows reuse
 * their inflated views through a holder stored in the view's tag.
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

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountOtherAdapter extends BaseAdapter {
	private Context context;
    private List<DiscountBO> discounts;

    /** 图片加载类 */
	private FinalBitmap imageLoader;
	
    public DiscountOtherAdapter(Context context, List<DiscountBO> discounts) {
        this.context = context;
        this.discounts = discounts;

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
		// Both getItem and getView index the list directly, so every position must be below
		// getCount.
		DiscountBO discount = discounts.get(position);
		DiscountOtherViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.discount_other_item, null);
            holder = new DiscountOtherViewHolder();
            
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.titleText = (TextView) view.findViewById(R.id.discountName_tv);

            view.setTag(holder);
        } else {
            holder = (DiscountOtherViewHolder) view.getTag();
        }

        if (discount != null) {

            // Both fields are written only when non-empty, and no network check or fallback
            // picture is applied. An offer with no title or image therefore leaves whatever the
            // recycled row showed last.
            if (!TextUtils.isEmpty(discount.getTitle()))
                holder.titleText.setText(discount.getTitle());

            if (!TextUtils.isEmpty(discount.getImage())) 
                imageLoader.display(holder.image, discount.getImage());
        }

        return view;
	}

	static class DiscountOtherViewHolder {
		public TextView titleText;
        public ImageView image;
	}
}
