/*
 * Shows a list of coin records, each row holding a message and a number taken straight from the
 * model. Rows reuse their inflated views through a holder kept in the view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountCoinBO;

import java.util.List;

public class DiscountCoinAdapter extends BaseAdapter {
	private Context context;
    private List<DiscountCoinBO> coins;
    
    public DiscountCoinAdapter(Context context, List<DiscountCoinBO> discounts) {
        this.context = context;
        this.coins = discounts;
    }
    
	@Override
	public int getCount() {
		return coins.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are looked up by position in the stored list, which is the caller's reference
		// rather than a copy, so changes to it show on the next refresh.
		DiscountCoinBO discount = coins.get(position);
		DiscountCoinViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_discount_coin_new, null);
            holder = new DiscountCoinViewHolder();
            
            holder.msgText = (TextView) view.findViewById(R.id.item_discount_coin_text_msg);
            holder.numText = (TextView) view.findViewById(R.id.item_discount_coin_text_num);

            view.setTag(holder);
        } else {
            holder = (DiscountCoinViewHolder) view.getTag();
        }

       
        // Both texts are overwritten on every bind, so a recycled row carries nothing over from
        // its previous item.
        holder.numText.setText(discount.getNum());
        holder.msgText.setText(discount.getMessage());
        

        return view;
	}

	class DiscountCoinViewHolder {
		public TextView msgText;
		public TextView numText;
	}
}
