/*
 * Renders ChartsProductsBO entries as grid cells from coin_charts_grid_item and marks the selected
 * one. On each bind, a click value of 1 shows the selection icon and switches the layout
 * background and both texts to #ff965d. Any other value hides the icon, uses a #d1d1d1 background
 * and #686868 text. The adapter only reads click and never changes it, so the selection changes
 * only when the list is updated and the grid refreshed.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ChartsProductsBO;

import java.util.List;

public class CoinChartsAdapter2 extends BaseAdapter {

    private List<ChartsProductsBO> charts;
    private Context context;

    public CoinChartsAdapter2(Context context, List<ChartsProductsBO> charts) {
        this.context = context;
        this.charts = charts;
    }

    @Override
    public int getCount() {
        // No null check: the chart list must be set before the adapter is attached.
        return charts.size();
    }

    @Override
    public Object getItem(int position) {
        return charts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartsProductsBO chart = charts.get(position);
        CoinChartsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coin_charts_grid_item, null);
            holder = new CoinChartsViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.songTv = (TextView) convertView.findViewById(R.id.song_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.selIv = (ImageView) convertView.findViewById(R.id.sel_iv);
            convertView.setTag(holder);
        } else {
            holder = (CoinChartsViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so the cell keeps whatever a previous use left on it.
        if (chart != null) {
            // Every styled property is set in both branches, so a recycled cell never keeps
            // another item's selection look.
            if (chart.click == 1) {
                holder.selIv.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundColor(Color.parseColor("#ff965d"));
                holder.songTv.setTextColor(Color.parseColor("#ff965d"));
                holder.contentTv.setTextColor(Color.parseColor("#ff965d"));
            } else {
                holder.selIv.setVisibility(View.GONE);
                holder.layout.setBackgroundColor(Color.parseColor("#d1d1d1"));
                holder.songTv.setTextColor(Color.parseColor("#686868"));
                holder.contentTv.setTextColor(Color.parseColor("#686868"));
            }

            // The amount is followed by "惠币", so a chart_product_gold_give of 100 shows "100惠币".
            holder.contentTv.setText(chart.chart_product_gold_give + "惠币");
        }
        return convertView;
    }

    /**
     * Caches the cell's views in the convertView tag so they are looked up once per inflated cell.
     */
    class CoinChartsViewHolder {
        public LinearLayout layout;
        public TextView songTv;
        public TextView contentTv;
        public ImageView selIv;
    }
}
