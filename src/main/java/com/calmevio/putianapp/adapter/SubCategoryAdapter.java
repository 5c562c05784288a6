/*
 * Binds SubCategoryBO items to pop_right_item rows, showing a check icon and orange text for the
 * item whose click flag is 1 and the right_normal color for all others. Rows are recycled through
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

public class SubCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<SubCategoryBO> subCategories;

    public SubCategoryAdapter(Context context, List<SubCategoryBO> subCategories) {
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

        SubCategoryViewHolder viewHolder;
        // No null check is made on the entry, so every list element must be non-null.
        SubCategoryBO subCategory = subCategories.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pop_right_item, null);
            viewHolder = new SubCategoryViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.gouxuan_iv);

            view.setTag(viewHolder);
        } else {
            viewHolder = (SubCategoryViewHolder) view.getTag();
        }
        // Only the value 1 marks the item as selected; both branches reset icon visibility and
        // text color, so recycled rows lose the previous selection look.
        if(subCategory.getClickFlag() == 1){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orange));
        }else{
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.right_normal));
        }

        // Set on every bind, even to an empty or null name, so a recycled row never keeps an
        // earlier category's text.
        viewHolder.nameText.setText(subCategory.getSubCategoryName());
        return view;
    }

    /**
     * Holds the two child views found once per inflated row.
     */
    static class SubCategoryViewHolder {
        public TextView nameText;
        public ImageView checkIcon;
    }
}
