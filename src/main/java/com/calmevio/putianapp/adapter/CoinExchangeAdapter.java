/*
 * Shows DiscountCoinBO entries as rows with a check icon, a prize name and a number, reusing row
 * views through CoinExchangeViewHolder. The adapter only reads the checked flag from each entry,
 * so a change to it appears once the adapter is refreshed.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountCoinBO;

import java.util.List;

public class CoinExchangeAdapter extends BaseAdapter {

    private Context context;
    private List<DiscountCoinBO> coins;

    public CoinExchangeAdapter(Context context, List<DiscountCoinBO> coins) {
        this.context = context;
        this.coins = coins;
    }

    @Override
    public int getCount() {
        // coins must be non-null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry leaves the row's views as they were.
        DiscountCoinBO coin = coins.get(position);
        CoinExchangeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coin_exchange_list_item, null);
            holder = new CoinExchangeViewHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.prizeNameText = (TextView) convertView.findViewById(R.id.tv_prizename);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (CoinExchangeViewHolder) convertView.getTag();
        }
        if (coin != null) {
            // Both branches set the icon, so for non-null entries a recycled row never keeps
            // another row's selection.
            if (coin.getIsChecked()) {
                holder.selectIcon.setImageResource(R.drawable.check_icon_yesmax);
            } else {
                holder.selectIcon.setImageResource(R.drawable.check_icon_nomax);
            }
            // String.valueOf turns both values into text; if getNum returns an int, passing it
            // directly would pick TextView.setText(int), which looks up a string resource.
            holder.prizeNameText.setText(String.valueOf(coin.getMessage()));
            holder.numText.setText(String.valueOf(coin.getNum()));
        }
        return convertView;
    }

    static class CoinExchangeViewHolder {
        public ImageView selectIcon;
        public TextView prizeNameText;
        public TextView numText;
    }

}
