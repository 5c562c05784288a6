/*
 * Shows an order's tracking history, drawing each TrackBO entry on either the store half or the
 * user half of one shared row layout. getView picks the half from the entry's type, maps its
 * numeric state to a fixed status text, formats its time through App.formatTime, and hides the
 * other half. Rows are recycled through a holder kept in the view tag, so state from an earlier
 * entry stays on any field a bind does not touch.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.TrackBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TrackOrderAdapter extends BaseAdapter {

    private Context context;
    private List<TrackBO> tracks;
    private FinalBitmap finalBitmap;

    public TrackOrderAdapter(Context context, List<TrackBO> tracks) {
        this.context = context;
        this.tracks = tracks;
        // One loader serves both the user and the store photo views.
        finalBitmap = FinalBitmap.create(context).b(R.drawable.touxiang_xiangqing).a(R.drawable.shangpin_loding);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        TrackOrderViewHolder viewHolder;
        // A null entry still returns the row, with every field left as the recycled view last had
        // it.
        TrackBO track = tracks.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.track_order_list_item, null);
            viewHolder = new TrackOrderViewHolder();
            viewHolder.userLayout = (LinearLayout) view.findViewById(R.id.user_layout);
            viewHolder.storeLayout = (RelativeLayout) view.findViewById(R.id.store_layout);
            viewHolder.userPhoto = (ImageView) view.findViewById(R.id.userPhoto_iv);
            viewHolder.storePhoto = (ImageView) view.findViewById(R.id.storePhoto_iv);
            viewHolder.userStateText = (TextView) view.findViewById(R.id.userState_tv);
            viewHolder.storeStateText = (TextView) view.findViewById(R.id.storeState_tv);
            viewHolder.userTimeText = (TextView) view.findViewById(R.id.userTime_tv);
            viewHolder.storeTimeText = (TextView) view.findViewById(R.id.storeTime_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TrackOrderViewHolder) view.getTag();
        }
        if (track != null) {
            // Type 1 fills the store half and type 2 the user half; any other type changes neither
            // text nor visibility, so a recycled row keeps the previous entry's content.
            if (track.getType() == 1) {
                // 商家
                if(!TextUtils.isEmpty(track.getImage()) && App.loadImages) {
                    finalBitmap.display(viewHolder.storePhoto, track.getImage());
                }
                // States go in steps of ten from 10 to 60; a value outside that set, such as 25,
                // leaves the status text unchanged from the last bind.
                if(track.getState() == 10){
                    // 已提交
                    viewHolder.storeStateText.setText("已提交，待卖家确认");
                }else if(track.getState() == 20){
                    // 已付款
                    viewHolder.storeStateText.setText("已付款");
                }else if(track.getState() == 30){
                    // 已确认
                    viewHolder.storeStateText.setText("已确认待发货");
                }else if(track.getState() == 40){
                    // 已发货
                    viewHolder.storeStateText.setText("已发货");
                }else if(track.getState() == 50){
                    // 已收货
                    viewHolder.storeStateText.setText("已收货");
                }else if(track.getState() == 60){
                    // 已取消
                    viewHolder.storeStateText.setText("已取消");
                }
                viewHolder.storeTimeText.setText(App.formatTime(track.getTime()));
                // Setting the other half to GONE rather than INVISIBLE removes its space, so a
                // store entry's row is only as tall as the store half.
                viewHolder.userLayout.setVisibility(View.GONE);
                viewHolder.storeLayout.setVisibility(View.VISIBLE);
            } else if (track.getType() == 2) {
                // 用户
                if(!TextUtils.isEmpty(track.getImage())) {
                    finalBitmap.display(viewHolder.userPhoto, track.getImage());
                }
                // Same state-to-text mapping as the store branch, written to the user half's text
                // view instead.
                if(track.getState() == 10){
                    // 已提交
                    viewHolder.userStateText.setText("已提交，待卖家确认");
                }else if(track.getState() == 20){
                    // 已付款
                    viewHolder.userStateText.setText("已付款");
                }else if(track.getState() == 30){
                    // 已确认
                    viewHolder.userStateText.setText("已确认待发货");
                }else if(track.getState() == 40){
                    // 已发货
                    viewHolder.userStateText.setText("已发货");
                }else if(track.getState() == 50){
                    // 已收货
                    viewHolder.userStateText.setText("已收货");
                }else if(track.getState() == 60){
                    // 已取消
                    viewHolder.userStateText.setText("已取消");
                }
                viewHolder.userTimeText.setText(App.formatTime(track.getTime()));
                // Mirror of the store branch: the user half is shown and the store half is
                // collapsed.
                viewHolder.userLayout.setVisibility(View.VISIBLE);
                viewHolder.storeLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Holds both halves' views so either side can be filled on any bind without another lookup.
     */
    static class TrackOrderViewHolder {
        public LinearLayout userLayout;
        public RelativeLayout storeLayout;
        public ImageView userPhoto;
        public ImageView storePhoto;
        public TextView userStateText;
        public TextView storeStateText;
        public TextView userTimeText;
        public TextView storeTimeText;
    }
}
