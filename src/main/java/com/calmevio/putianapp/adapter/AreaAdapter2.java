/*
 * Shows AreaBO names in pop_left_item_new rows, with each row's background chosen by the area's
 * isFlag value. getView reuses a cached AreaViewHolder from the row tag and sets the name on every
 * call. An isFlag of 1 picks app_background and 2 picks left_pop. Position 0 also gets
 * app_background when its row is first inflated.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AreaBO;

import java.util.List;

public class AreaAdapter2 extends BaseAdapter {

    private Context context;
    private List<AreaBO> areas;

    public AreaAdapter2(Context context, List<AreaBO> areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        // No null check: the area list must be set before the adapter is attached.
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AreaBO area = areas.get(position);
        AreaViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_left_item_new, null);
            holder = new AreaViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            // Applied only when the row is inflated; the isFlag check below runs afterwards and
            // overrides it for flags 1 and 2.
            if (position == 0)
                convertView.setBackgroundResource(R.color.app_background);
            convertView.setTag(holder);
        }else{
            holder = (AreaViewHolder) convertView.getTag();
        }

        // Any isFlag other than 1 or 2 leaves the background unchanged, whether it came from
        // inflation or from a previous use of the recycled row.
        if (area.getIsFlag() == 1) {
            convertView.setBackgroundResource(R.color.app_background);
        } else if (area.getIsFlag() == 2) {
            convertView.setBackgroundResource(R.color.left_pop);
        }
        holder.nameTv.setText(area.getAreaName());

        return convertView;
    }

    /**
     * Caches the name view so it is looked up once per inflated row.
     */
    static class AreaViewHolder{
        public TextView nameTv;
    }
}
