/*
 * Binds SubAreaBO items to pop_right_item_new rows, showing a check icon and orange text for the
 * item whose click flag is 1 and a literal color for the rest. Rows are recycled through a holder
 * in the view tag, so each bind resets the selection look.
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

public class SubAreaNewAdapter extends BaseAdapter {

    private Context context;
    private List<SubAreaBO> subAreas;

    public SubAreaNewAdapter(Context context, List<SubAreaBO> subAreas) {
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

        SubAreaNewViewHolder viewHolder;
        SubAreaBO subArea = subAreas.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pop_right_item_new, null);
            viewHolder = new SubAreaNewViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.gouxuan_iv);

            view.setTag(viewHolder);
        } else {
            viewHolder = (SubAreaNewViewHolder) view.getTag();
        }
        if(subArea != null){
            // Only 1 counts as selected; both branches set icon visibility and text color so a
            // recycled row is always restyled.
            if(subArea.getClickFlag() == 1){
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orange));
            }else{
                viewHolder.checkIcon.setVisibility(View.GONE);
                // A literal ARGB value is used here instead of a color resource, so changing it
                // means editing this line.
                viewHolder.nameText.setTextColor(0xff666666);
            }

            // An empty name keeps the previous text, so a recycled row may show an earlier
            // sub-area's name.
            if (!TextUtils.isEmpty(subArea.getSubAreaName())){
                viewHolder.nameText.setText(subArea.getSubAreaName());
            }
        }
        return view;
    }

    /**
     * Holds the name and check icon looked up once per inflated row.
     */
    static class SubAreaNewViewHolder {
        public TextView nameText;
        public ImageView checkIcon;
    }
}
