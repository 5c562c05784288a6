/*
 * Binds a list of ShowDetailBO posts to recommendation rows. Each row shows the post subject and a
 * thumbnail, and a tap opens ShowPutianDetialActivityNew with the post id. Rows are recycled
 * through RecommendViewHolder, which is stored as the view tag. For that reason getView sets every
 * changing attribute in both branches, so a reused row never keeps the play icon or divider state
 * of an earlier post. The list is kept as given, so getCount and getView read its current
 * contents.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ShowDetailBO;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private List<ShowDetailBO> items;
    private Context context;
    /**
     * When listType is 1, every item gets the play icon; any other value hides the icon.
     */
    private int listType;

    /**
     * The context must be an Activity, because the row click handler casts it for
     * UiUtils.startIntent.
     */
    public RecommendAdapter(Context context, List<ShowDetailBO> items, int listType) {
        this.context = context;
        this.items = items;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShowDetailBO bo = items.get(position);
        RecommendViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout parameters are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.show_putian_detial_recommend_item_layout_new, null);
            holder = new RecommendViewHolder();
            holder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.content_layout);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.iv_photo);
            holder.playIcon = (ImageView) convertView
                    .findViewById(R.id.iv_play);
            holder.lineView = convertView.findViewById(R.id.view_line);

            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        if (bo != null) {
            // The listener is set again on every bind because a recycled row still carries the
            // listener of the post it showed before. bo is final, so the listener captures this
            // row's post.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", bo.post_id);
                    UiUtils.startIntent((Activity) context, intent);
                }
            });
            holder.nameText.setText(bo.post_subject);
            ImageLoader2.loadImage(context, bo.thumbnailUrl, holder.photoView, 3);

            if (listType == 1) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            // The divider is hidden only under the last item. With 5 items, position 4 gets GONE
            // and positions 0 to 3 get VISIBLE.
            if (position == items.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    static class RecommendViewHolder {
        public LinearLayout contentLayout;
        public TextView nameText;
        public ImageView photoView;
        public ImageView playIcon;
        public View lineView;

    }

}
