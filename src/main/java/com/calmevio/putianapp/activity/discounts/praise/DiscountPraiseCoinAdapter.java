/*
 * Shows a caller-supplied list of DiscountPraiseCoinBO items as rows of
 * discount_praise_coin_list_item. Each row carries a store image, new and hot badges, a title, a
 * coin bonus, a description, two prices and a sold count. getView inflates a row once, caches its
 * views in a CoinViewHolder tag and rebinds the shown fields of each non-null item. The
 * constructor keeps the list reference it is given, so the caller's later changes show up after
 * notifyDataSetChanged.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountPraiseCoinBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseCoinAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null, since getCount and getItem use it without a check. getItem throws for a
     * position outside the list.
     */
    private List<DiscountPraiseCoinBO> coins;
    private FinalBitmap imageLoader;

    public DiscountPraiseCoinAdapter(Context context,
                                     List<DiscountPraiseCoinBO> coins) {
        this.context = context;
        this.coins = coins;
        this.imageLoader = FinalBitmap.a(context).a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray);
    }

    @Override
    public int getCount() {
        return this.coins.size();
    }

    @Override
    public Object getItem(int position) {
        return this.coins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiscountPraiseCoinBO bo = coins.get(position);
        CoinViewHolder holder;

        if (convertView == null) {
            holder = new CoinViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.discount_praise_coin_list_item, null);

            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.main_layout);
            holder.discountImage = (ImageView) convertView
                    .findViewById(R.id.discount_iv);
            holder.hotImage = (ImageView) convertView
                    .findViewById(R.id.hot_iv);
            holder.newImage = (ImageView) convertView
                    .findViewById(R.id.new_iv);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.title_tv);
            holder.huibiText = (TextView) convertView
                    .findViewById(R.id.huibi_tv);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.content_tv);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.price_tv);
            holder.oldPriceText = (TextView) convertView
                    .findViewById(R.id.old_price_tv);
            holder.disLine = (TextView) convertView.findViewById(R.id.dis_line);
            holder.soldText = (TextView) convertView
                    .findViewById(R.id.yishou_tv);
            convertView.setTag(holder);
        } else {
            holder = (CoinViewHolder) convertView.getTag();
        }

        // A null item skips binding, so the recycled row keeps what its previous item showed.
        if (bo != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // An empty store_image passes "NOPIC" to the loader, so the image view is still handed
            // to it on every bind.
            if (!TextUtils.isEmpty(bo.store_image)) {
                this.imageLoader.a(holder.discountImage, bo.store_image);
            } else {
                this.imageLoader.a(holder.discountImage, "NOPIC");
            }
            // Only the value 1 shows a badge. Both branches are set because rows are recycled.
            if (bo.is_new == 1) {
                holder.newImage.setVisibility(View.VISIBLE);
            } else {
                holder.newImage.setVisibility(View.GONE);
            }
            if (bo.is_hot == 1) {
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {
                holder.hotImage.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bo.store_name)) {
                holder.titleText.setText(bo.store_name);
            } else {
                holder.titleText.setText("");
            }
            // The bonus text is set for every value of send_gold, so 0 reads "0惠币".
            holder.huibiText.setText(bo.send_gold + "惠币");
            if (!TextUtils.isEmpty(bo.store_description)) {
                holder.contentText.setText(bo.store_description);
            } else {
                holder.contentText.setText("");
            }
            // Double.valueOf and then "%.2f" give two decimals: 12.5 becomes "￥12.50".
            // String.format uses the default locale, so some locales print a comma as the decimal
            // mark. If shop_price is a String, a non-numeric value throws NumberFormatException.
            holder.priceText.setText("￥"
                    + String.format("%.2f", new Object[]{Double
                    .valueOf(bo.shop_price)}));
            // market_price gets the same formatting. The old price text is set on every bind, and
            // its visibility is not changed in this method.
            holder.oldPriceText.setText("￥"
                    + String.format("%.2f", new Object[]{Double
                    .valueOf(bo.market_price)}));
            // A join_number of 8, for example, reads "已售8".
            holder.soldText.setText("已售" + bo.join_number);
        }
        return convertView;
    }

    static class CoinViewHolder {
        public RelativeLayout container;
        public LinearLayout layout;
        public ImageView discountImage;
        public ImageView hotImage;
        public ImageView newImage;
        public TextView titleText;
        public TextView huibiText;
        public TextView contentText;
        public TextView priceText;
        public TextView oldPriceText;
        public TextView disLine;
        public TextView soldText;
    }
}
