/*
 * Binds the user's own posts (TieZiBO) to rows inside a SwipeListView, showing thumbnail, featured
 * mark, title, content, view and reply counts, and date. getView builds or reuses a
 * MyTieZiViewHolder, hands the row to the parent SwipeListView's recycle, then fills it. Tapping
 * the front layout records the position in the hosting TabMyTieZi activity's pendingPosition. It
 * then opens a detail screen chosen by the post's type, so the adapter's Context must be a
 * TabMyTieZi activity.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.TabMyTieZi;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.swipelistview.listview.SwipeListView;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 个人帖子列表
 *
 */
public class MyTieZiAdapter extends BaseAdapter {

    private Context context;
    private List<TieZiBO> tieZiList;

    /**
     * FinalBitmap loader created once per adapter; it shows the loading drawable while fetching
     * and the no-image drawable when a load fails.
     */
    private FinalBitmap imageLoader;

    public MyTieZiAdapter(Context context, List<TieZiBO> tieZiList) {
        this.context = context;
        this.tieZiList = tieZiList;
        imageLoader = FinalBitmap.create(context).configLoadfailImage(R.drawable.youhui_list_wutu)
                .configLoadingImage(R.drawable.youhui_list_loding);
    }

    @Override
    public int getCount() {
        return tieZiList.size();
    }

    @Override
    public Object getItem(int position) {
        return tieZiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // final so the click listener below can still read the post and position after getView
        // returns.
        final TieZiBO tieZiBO = tieZiList.get(position);
        MyTieZiViewHolder holder;
        if (convertView == null) {
            holder = new MyTieZiViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mytiezi_list_item, null);
            holder.frontLayout = (LinearLayout) convertView
                    .findViewById(R.id.front_layout);
            holder.tieZiIcon = (ImageView) convertView
                    .findViewById(R.id.tiezi_iv); // 帖子图标
            holder.jingIcon = (ImageView) convertView.findViewById(R.id.jing_iv);// 精图标
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.title_tv); // 帖子标题
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.content_tv); // 帖子的内容
            holder.seeView = (TextView) convertView.findViewById(R.id.see_tv); // 帖子的查看
            holder.excessView = (TextView) convertView
                    .findViewById(R.id.excess_tv); // 帖子的回复
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tiezitime_tv); // 帖子的时间
            convertView.setTag(holder);
        } else {
            holder = (MyTieZiViewHolder) convertView.getTag();
        }

        ((SwipeListView) parent).recycle(convertView, position);
        if (tieZiBO != null) {
            // A new listener is set on every bind, so a reused row always opens the post at its
            // current position.
            holder.frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked because the list can shrink between binding and tapping. The post is
                    // re-read from the list at click time rather than taken from tieZiBO.
                    if (position < tieZiList.size()) {
                        ((TabMyTieZi) context).pendingPosition = position;
                        TieZiBO bo = tieZiList.get(position);
                        if (bo != null && bo.type != null) {
                            // A question opens ZhiPutianDetailActivityNew with the whole post as
                            // dataEx. A news post opens ShowPutianDetialActivityNew with only its
                            // id as data. Any other type does nothing.
                            if (bo.type.equals("question")) {
                                Intent intent = new Intent(context, ZhiPutianDetailActivityNew.class);
                                intent.putExtra("dataEx", bo);
                                UiUtils.startIntent((Activity) context, intent);
                            } else if (bo.type.equals("news")) {
                                Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
                                intent.putExtra("data", bo.id);
                                UiUtils.startIntent((Activity) context, intent);
                            }
                        }
                    }
                }
            });
            // 帖子图标
            if (!TextUtils.isEmpty(tieZiBO.thumbnailUrl)) {
                // Visibility is set in both branches so a recycled row never keeps a previous
                // post's thumbnail slot.
                holder.tieZiIcon.setVisibility(View.VISIBLE);
                imageLoader.display(holder.tieZiIcon, tieZiBO.thumbnailUrl);
            } else {
                holder.tieZiIcon.setVisibility(View.GONE);
            }
            // 精图标
            if (tieZiBO.postTag!=null&&tieZiBO.postTag.equals("1")) {
                holder.jingIcon.setVisibility(View.VISIBLE);
            }else{
                holder.jingIcon.setVisibility(View.GONE);
            }
            // 帖子标题
            holder.titleView.setText(tieZiBO.title);
            // 帖子内容
            holder.contentView.setText(tieZiBO.content);
            // 帖子的查看
            holder.seeView.setText(tieZiBO.visitNum + "");
            // 帖子的回复
            holder.excessView.setText(tieZiBO.replyCount + "");
            // 帖子的时间
            holder.timeView.setText(tieZiBO.postDate);
        }
        return convertView;
    }

    static class MyTieZiViewHolder {
        public LinearLayout frontLayout;
        public ImageView tieZiIcon; // 帖子图标
        public ImageView jingIcon;// 精图标
        public TextView titleView; // 帖子标题
        public TextView contentView; // 帖子内容
        public TextView seeView; // 帖子的查看
        public TextView excessView; // 帖子的回复
        public TextView timeView; // 帖子的时间
    }

}
