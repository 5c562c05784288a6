/*
 * Binds SubAreaBO items to pop_right_item rows, marking the item whose click flag is 1 with a
 * visible check icon and orange text and drawing all others in the right_normal color. Rows are
 * recycled through a holder stored in the view tag, so each bind must reset the selection look.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.SubAreaBO;

import java.util.List;

public class SubAreaAdapter extends BaseAdapter {

    private Context context;
    private List<SubAreaBO> subAreas;

    public SubAreaAdapter(Context context, List<SubAreaBO> subAreas) {
        this.context = context;
        this.subAreas = subAreas;
    }

    @Override
    public int getCount() {
        return subAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return subAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SubAreaViewHolder viewHolder;
        SubAreaBO subArea = subAreas.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pop_right_item, null);
            viewHolder = new SubAreaViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.gouxuan_iv);

            view.setTag(viewHolder);
        } else {
            viewHolder = (SubAreaViewHolder) view.getTag();
        }
        if(subArea != null){
            // Only the value 1 counts as selected; 0 or any other value takes the plain branch.
            // Both branches set icon visibility and text color, so a recycled row never keeps the
            // previous item's selection look.
            if(subArea.getClickFlag() == 1){
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orange));
            }else{
                viewHolder.checkIcon.setVisibility(View.GONE);
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.right_normal));
            }

            // An empty name leaves the TextView's earlier text, so a recycled row can show another
            // sub-area's name.
            if (!TextUtils.isEmpty(subArea.getSubAreaName())){
                viewHolder.nameText.setText(subArea.getSubAreaName());
            }
        }
        return view;
    }

    /**
     * Holds the name and check icon found once per inflated row.
     */
    static class SubAreaViewHolder {
        public TextView nameText;
        public ImageView checkIcon;
    }
}
