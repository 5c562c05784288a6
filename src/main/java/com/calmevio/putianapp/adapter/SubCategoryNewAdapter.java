/*
 * Binds SubCategoryBO items to pop_right_item_new rows, showing a check icon and orange text for
 * the item whose click flag is 1 and a literal text color for the rest. Rows are recycled through
 * a holder kept in the view tag.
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
import com.calmevio.putianapp.model.SubCategoryBO;

import java.util.List;

public class SubCategoryNewAdapter extends BaseAdapter {

    private Context context;
    private List<SubCategoryBO> subCategories;

    public SubCategoryNewAdapter(Context context, List<SubCategoryBO> subCategories) {
        this.context = context;
        this.subCategories = subCategories;
    }

    @Override
    public int getCount() {
        return subCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return subCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SubCategoryNewViewHolder viewHolder;
        // The entry is used without a null check, so every element of the list must be non-null.
        SubCategoryBO subCategory = subCategories.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pop_right_item_new, null);
            viewHolder = new SubCategoryNewViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.gouxuan_iv);

            view.setTag(viewHolder);
        } else {
            viewHolder = (SubCategoryNewViewHolder) view.getTag();
        }
        // Only 1 counts as selected; both branches set visibility and color so a recycled row is
        // fully restyled.
        if(subCategory.getClickFlag() == 1){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orange));
        }else{
            viewHolder.checkIcon.setVisibility(View.GONE);
            // Literal ARGB color rather than a resource, so changing the unselected look means
            // editing this value.
            viewHolder.nameText.setTextColor(0xff666666);
        }

        // Written on every bind, so a recycled row always shows the current category's name.
        viewHolder.nameText.setText(subCategory.getSubCategoryName());
        return view;
    }

    static class SubCategoryNewViewHolder {
        public TextView nameText;
        public ImageView checkIcon;
    }
}
