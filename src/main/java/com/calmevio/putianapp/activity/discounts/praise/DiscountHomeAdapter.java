/*
 * Turns the item list kept by RefreshableDiscountAdapter into list rows inflated from
 * discount_home_adapter_item. bindItemView inflates a row only when the list hands it no recycled
 * view, and otherwise reuses the recycled one through its ViewHolder2 tag. It sets no item fields
 * on the row. appendItems and clear change the shared items list in place, and clear redraws at
 * once.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.calmevio.putianapp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 微特惠adapter
 **/
public class DiscountHomeAdapter extends
        RefreshableDiscountAdapter {

    private Context context2;
    private Handler handler;
    private FinalBitmap imageLoader;
    private LayoutInflater inflater;

    public DiscountHomeAdapter(Context context, com.c.a.a.d refreshView,
                               List<? extends Object> items, Handler handler) {
        super(context, refreshView, items);
        this.context2 = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        // Builds the image loader through chained FinalBitmap calls, passing the loding_gray
        // drawable to two of them and 100 to two more.
        this.imageLoader = FinalBitmap.a(context).a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray).c(100).d(100);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. appendItems and clear use items without this check, so
        // they need a non-null list.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void setListView(AbsListView absListView) {
        this.listView = absListView;
    }

    @Override
    public void appendItems(List<Object> items, boolean update) {
        // New items are always added, but the list is redrawn only when update is true. With
        // false, the caller must call notifyDataSetChanged itself before the rows show.
        this.items.addAll(items);
        if (update) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Only an empty or null list yields null. On a non-empty list, an out-of-range position
        // still throws IndexOutOfBoundsException from List.get.
        if (this.items != null && this.items.size() > 0) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    protected View bindItemView(int position, View convertView,
                                ViewGroup parent) {
        items.get(position);
        ViewHolder2 holder2;

        if (convertView == null) {
            holder2 = new ViewHolder2();
            // With a null parent, the layout_ attributes on the row's root are not applied. The
            // tag lets recycled rows skip inflation.
            convertView = LayoutInflater.from(this.context2).inflate(R.layout.discount_home_adapter_item, null);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }
        return convertView;
    }

    static class ViewHolder2 {

    }
}
