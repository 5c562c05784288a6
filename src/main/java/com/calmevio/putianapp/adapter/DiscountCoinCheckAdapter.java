/*
 * Lists coin prizes with a name, a count and a radio button whose checked state mirrors each
 * model's isChecked flag. The showCheck flag given at construction decides, for the whole list,
 * whether the radio groups are visible. Selection lives in the models, so the caller changes those
 * flags and refreshes the adapter to move the check.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountCoinBO;

import java.util.List;

public class DiscountCoinCheckAdapter extends BaseAdapter {
	private Context context;
    private List<DiscountCoinBO> coins;
    /**
     * This boxed Boolean is unboxed in getView, so passing null to the constructor makes every
     * bind throw a NullPointerException.
     */
    private Boolean showCheck;
    
    public DiscountCoinCheckAdapter(Context context, List<DiscountCoinBO> discounts,Boolean showCheck) {
        this.context = context;
        this.coins = discounts;
        this.showCheck = showCheck;
    }
    
	@Override
	public int getCount() {
		return coins.size();
	}

	@Override
	public Object getItem(int position) {
		return coins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DiscountCoinBO discount = coins.get(position);
		DiscountCoinCheckViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.discount_coin_list_item, null);
            holder = new DiscountCoinCheckViewHolder();
            
            holder.radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radioCon);
            holder.prizeNameText = (TextView) view.findViewById(R.id.tv_prizename);
            holder.numText = (TextView) view.findViewById(R.id.tv_num);

            view.setTag(holder);
        } else {
            holder = (DiscountCoinCheckViewHolder) view.getTag();
        }

        if (discount != null) {
        	if(showCheck){
        		holder.radioGroup.setVisibility(View.VISIBLE);
        	}else{
        		holder.radioGroup.setVisibility(View.GONE);
        	}
        	// The check is set or cleared on every bind, so a recycled row never keeps the
        	// previous item's selection.
        	if(discount.getIsChecked()){
        		holder.radioGroup.check(holder.radioButton.getId());
        	}else{
        		holder.radioGroup.clearCheck();
        	}
        	// The prize name is written only when non-empty, which leaves a recycled row's old
        	// text otherwise; the count is always written through String.valueOf.
        	if (!TextUtils.isEmpty(discount.getMessage()))
                holder.prizeNameText.setText(String.valueOf(discount.getMessage()));
            holder.numText.setText(String.valueOf(discount.getNum()));
        }

        return view;
	}

	static class DiscountCoinCheckViewHolder {
		public RadioGroup radioGroup;
		public RadioButton radioButton;
		public TextView prizeNameText;
		public TextView numText;
	}
}
