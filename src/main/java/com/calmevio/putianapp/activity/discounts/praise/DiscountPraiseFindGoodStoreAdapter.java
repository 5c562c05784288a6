/*
 * Shows a list of DiscountPraiseFindGoodStoreInfoBO entries as rows with a member avatar, member
 * name and comment text, inflated from discount_praise_find_good_store_info_list_item. getView
 * inflates once per recycled view and keeps the three views in a FindGoodStoreViewHolder tag. It
 * rewrites all three on each bind of a non-null entry.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountPraiseFindGoodStoreInfoBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseFindGoodStoreAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list reference and must be non-null. getItem throws for a position
     * outside it.
     */
    private List<DiscountPraiseFindGoodStoreInfoBO> stores;
    private FinalBitmap imageLoader;

    public DiscountPraiseFindGoodStoreAdapter(Context context,
                                              List<DiscountPraiseFindGoodStoreInfoBO> stores) {
        this.context = context;
        this.stores = stores;
        imageLoader = FinalBitmap.a(context).a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray);
    }

    @Override
    public int getCount() {
        return this.stores.size();
    }

    @Override
    public Object getItem(int i) {
        return this.stores.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it shifts when entries ahead of it are added or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final DiscountPraiseFindGoodStoreInfoBO bo = this.stores.get(i);
        FindGoodStoreViewHolder holder;
        if (convertView == null) {
            holder = new FindGoodStoreViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.discount_praise_find_good_store_info_list_item,
                    null);
            holder.photo = (ImageView) convertView
                    .findViewById(R.id.member_photo);
            holder.name = (TextView) convertView
                    .findViewById(R.id.member_name);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.member_comment);
            convertView.setTag(holder);
        } else {
            holder = (FindGoodStoreViewHolder) convertView.getTag();
        }

        // A null entry skips binding, so the recycled row keeps the previous member's avatar and
        // text.
        if (bo != null) {
            // An empty avatar passes "NOPIC", so the loader is still called with this row's image
            // view on every bind.
            if (!TextUtils.isEmpty(bo.comment_memberavatar)) {
                this.imageLoader.a(holder.photo, bo.comment_memberavatar);
            } else {
                this.imageLoader.a(holder.photo, "NOPIC");
            }
            // Empty name or comment writes "", clearing text left over from a recycled row.
            if (!TextUtils.isEmpty(bo.comment_membername)) {
                holder.name.setText(bo.comment_membername);
            } else {
                holder.name.setText("");
            }
            if (!TextUtils.isEmpty(bo.comment_content)) {
                holder.comment.setText(bo.comment_content);
            } else {
                holder.comment.setText("");
            }
        }
        return convertView;
    }

    static class FindGoodStoreViewHolder {
        public ImageView photo;
        public TextView name;
        public TextView comment;
    }
}
