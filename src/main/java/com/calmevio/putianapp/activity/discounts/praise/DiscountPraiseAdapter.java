/*
 * Shows DiscountPraiseBO items from the inherited items list as rows of discount_praise_list_item;
 * tapping a row opens DiscountPraiseInfoActivity with that row's store_id. getView inflates a row
 * once and caches its views in a PraiseViewHolder tag. On each bind of a non-null item it rewrites
 * every view it shows, so recycled rows carry nothing over. An item whose is_union is 1 fills the
 * union block (price, old price, coin bonus, sold count); any other value fills the plain block
 * with a visit count. appendItems and clear edit the list in place.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.utils.ListDataAdapter;
import com.calmevio.putianapp.model.DiscountPraiseBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseAdapter extends ListDataAdapter {
    private Context context;
    /**
     * Set up once in the constructor, with loding_gray passed to two chained FinalBitmap calls.
     * getView hands it each row's image view together with store_image or "NOPIC".
     */
    private FinalBitmap imageLoader;

    public DiscountPraiseAdapter(Context context) {
        this.context = context;
        this.imageLoader = FinalBitmap.a(context).a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray);
    }

    /**
     * Stores the view in the absListView field inherited from ListDataAdapter.
     */
    @Override
    public void setAbsListView(AbsListView absListView) {
        this.absListView = absListView;
    }

    @Override
    public void appendItems(List<Object> items, boolean update) {
        // New items are always added, but the list is redrawn only when update is true.
        // Callers passing false must trigger the redraw themselves.
        this.items.addAll(items);
        if (update) {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and redraws at once, so the rows vanish before any new data is appended.
     */
    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * There is no null check here, unlike getItem, so items must be non-null before the list view
     * asks for its size.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty or null list. A bad position on a non-empty list still
        // throws from List.get.
        if (this.items != null && this.items.size() > 0) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item must be a DiscountPraiseBO; any other object makes this cast throw
        // ClassCastException.
        final DiscountPraiseBO praise = (DiscountPraiseBO) this.items.get(position);
        PraiseViewHolder holder;
        // Views are looked up once per inflated row and kept in the holder, so rebinding a
        // recycled row needs no findViewById calls.
        if (convertView == null) {
            holder = new PraiseViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.discount_praise_list_item, null);
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.main_layout);
            holder.discountImage = (ImageView) convertView
                    .findViewById(R.id.discount_iv);
            holder.hotImage = (ImageView) convertView
                    .findViewById(R.id.hot_iv);
            holder.newImage = (ImageView) convertView
                    .findViewById(R.id.new_iv);
            holder.unionLayout = (RelativeLayout) convertView
                    .findViewById(R.id.lianmeng_layout);
            holder.huibiLayout = (LinearLayout) convertView
                    .findViewById(R.id.lianmeng_huibi_layout);
            holder.unionTitleText = (TextView) convertView
                    .findViewById(R.id.lianmeng_title_tv);
            holder.huibiText = (TextView) convertView
                    .findViewById(R.id.lianmeng_huibi_tv);
            holder.unionContentText = (TextView) convertView
                    .findViewById(R.id.lianmeng_content_tv);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.lianmeng_price_tv);
            holder.oldPriceText = (TextView) convertView
                    .findViewById(R.id.lianmeng_old_price_tv);
            holder.disLine = (TextView) convertView
                    .findViewById(R.id.lianmeng_dis_line);
            holder.soldText = (TextView) convertView
                    .findViewById(R.id.lianmeng_yishou_tv);
            holder.notUnionLayout = (RelativeLayout) convertView
                    .findViewById(R.id.not_lianmeng_layout);
            holder.notUnionTitleText = (TextView) convertView
                    .findViewById(R.id.not_lianmeng_title_tv);
            holder.notUnionContentText = (TextView) convertView
                    .findViewById(R.id.not_lianmeng_content_tv);
            holder.eyeText = (TextView) convertView
                    .findViewById(R.id.not_lianmeng_eye_tv);
            convertView.setTag(holder);
        } else {
            holder = (PraiseViewHolder) convertView.getTag();
        }
        // A null item skips all binding, so a recycled row keeps the texts, image and listener of
        // whatever item it last showed.
        if (praise != null) {
            // A new listener is set on each bind, so a recycled row opens its current item. The
            // handler casts context to Activity, so this adapter must be built with an Activity.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,
                            DiscountPraiseInfoActivity.class);
                    intent.putExtra("store_id", praise.store_id);
                    UiUtils.startIntent((Activity) context, intent);
                }
            });
            // An empty store_image passes the string "NOPIC" to the loader, so the image view is
            // handed to it on every bind either way.
            if (!TextUtils.isEmpty(praise.store_image)) {
                this.imageLoader.a(holder.discountImage, praise.store_image);
            } else {
                this.imageLoader.a(holder.discountImage, "NOPIC");
            }
            // Badges are set in both branches because rows are recycled. Only the value 1 shows
            // them, so 0 or 2 both hide them.
            if (praise.is_new == 1) {
                holder.newImage.setVisibility(View.VISIBLE);
            } else {
                holder.newImage.setVisibility(View.GONE);
            }
            if (praise.is_hot == 1) {
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {
                holder.hotImage.setVisibility(View.GONE);
            }
            // Exactly one of the two layouts is visible per row: is_union of 1 picks the union
            // layout, and any other value picks the plain one.
            if (praise.is_union == 1) {
                holder.unionLayout.setVisibility(View.VISIBLE);
                holder.notUnionLayout.setVisibility(View.GONE);
                // Empty names write "" to wipe text left over from a recycled row.
                if (!TextUtils.isEmpty(praise.store_name)) {
                    holder.unionTitleText.setText(praise.store_name);
                } else {
                    holder.unionTitleText.setText("");
                }
                // A positive send_gold such as 30 shows "30惠币". Zero or below hides the block and
                // clears its text.
                if (praise.send_gold > 0) {
                    holder.huibiLayout.setVisibility(View.VISIBLE);
                    holder.huibiText.setText(praise.send_gold + "惠币");
                } else {
                    holder.huibiLayout.setVisibility(View.GONE);
                    holder.huibiText.setText("");
                }
                if (!TextUtils.isEmpty(praise.store_description)) {
                    holder.unionContentText.setText(praise.store_description);
                } else {
                    holder.unionContentText.setText("");
                }
                // shop_price is shown as it comes, with no currency sign or number formatting.
                holder.priceText.setText(praise.shop_price);
                // The old price and its strike line are shown or hidden together, depending on
                // whether market_price is non-empty.
                if (!TextUtils.isEmpty(praise.market_price)) {
                    holder.oldPriceText.setVisibility(View.VISIBLE);
                    holder.disLine.setVisibility(View.VISIBLE);
                    holder.oldPriceText.setText(praise.market_price);
                } else {
                    holder.oldPriceText.setVisibility(View.GONE);
                    holder.disLine.setVisibility(View.GONE);
                }
                // A join_number of 12, for instance, reads "已售12".
                holder.soldText.setText("已售" + praise.join_number);
            } else {
                holder.unionLayout.setVisibility(View.GONE);
                holder.notUnionLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(praise.store_name)) {
                    holder.notUnionTitleText.setText(praise.store_name);
                } else {
                    holder.notUnionTitleText.setText("");
                }
                if (!TextUtils.isEmpty(praise.store_description)) {
                    holder.notUnionContentText.setText(praise.store_description);
                } else {
                    holder.notUnionContentText.setText("");
                }
                // Adding "" makes the argument a String, so setText shows the value as text. If
                // visit_count is an int, passing it bare would pick the resource-id overload.
                holder.eyeText.setText(praise.visit_count + "");
            }
        }
        return convertView;
    }

    /**
     * Filled once when a row is inflated. The union fields and the notUnion fields belong to the
     * two alternative blocks of the same layout.
     */
    static class PraiseViewHolder {
        public RelativeLayout container;
        public ImageView discountImage;
        public ImageView hotImage;
        public ImageView newImage;
        public RelativeLayout unionLayout;
        public LinearLayout huibiLayout;
        public TextView unionTitleText;
        public TextView huibiText;
        public TextView unionContentText;
        public TextView priceText;
        public TextView oldPriceText;
        public TextView disLine;
        public TextView soldText;
        public RelativeLayout notUnionLayout;
        public TextView notUnionTitleText;
        public TextView notUnionContentText;
        public TextView eyeText;
    }
}
