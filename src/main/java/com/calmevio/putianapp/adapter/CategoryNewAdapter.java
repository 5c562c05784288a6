/*
 * Shows CategoryBO names in pop_left_item_new rows, with each row's background chosen by the
 * category's isFlag value. getView reuses a cached CategoryNewViewHolder from the row tag and sets
 * the name on every call. An isFlag of 1 picks app_background and 2 picks left_pop. Position 0
 * also gets app_background when its row is first inflated.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.CategoryBO;

import java.util.List;

public class CategoryNewAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryBO> categories;

    public CategoryNewAdapter(Context context, List<CategoryBO> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // No null check: the category list must be set before the adapter is attached.
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoryBO category = categories.get(position);
        CategoryNewViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_left_item_new, null);
            holder = new CategoryNewViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
            // Set only when the row is inflated; the isFlag check below runs afterwards and
            // overrides it for flags 1 and 2.
            if (position == 0)
                convertView.setBackgroundResource(R.color.app_background);
        }else{
            holder = (CategoryNewViewHolder) convertView.getTag();
        }

        // Flags other than 1 or 2 keep the background the row already had, which for a recycled
        // row comes from its previous position.
        if (category.getIsFlag() == 1) {
            convertView.setBackgroundResource(R.color.app_background);
        } else if (category.getIsFlag() == 2) {
            convertView.setBackgroundResource(R.color.left_pop);
        }
        holder.nameTv.setText(category.getCategoryName());

        return convertView;
    }

    /**
     * Caches the name view so findViewById runs once per inflated row.
     */
    static class CategoryNewViewHolder{
        public TextView nameTv;
    }
}
