/*
 * Lists PostBO posts in zixun_item_layout rows showing title, content, reply count and post time.
 * getView caches the row views in a ConsultViewHolder and resets the image and recommend icon to
 * visible. It then hides one or both depending only on the row position, not on the post. getCount
 * and getItem treat a null list as empty.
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
import com.calmevio.putianapp.model.PostBO;

import java.util.List;

public class ConsultListAdapter extends BaseAdapter {
    private List<PostBO> posts;
    private Context context;

    public ConsultListAdapter(Context context, List<PostBO> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getView and the unchecked
        // posts.get below is never reached.
        return posts != null ? posts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end, e.g. position 5 in a list of 5.
        return posts != null && position < posts.size() ? posts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsultViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zixun_item_layout, null);
            holder = new ConsultViewHolder();
            holder.postImageIv = (ImageView) convertView.findViewById(R.id.post_image_iv);
            holder.recommendIcon = (ImageView) convertView.findViewById(R.id.recommend_icon);
            holder.postTitleTv = (TextView) convertView.findViewById(R.id.post_title_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.replyTv = (TextView) convertView.findViewById(R.id.post_reply_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.post_time_tv);
            convertView.setTag(holder);

        }else{
            holder = (ConsultViewHolder) convertView.getTag();
        }

        PostBO postBO = posts.get(position);
        // Both views are shown first, so a recycled row that hid the image or icon does not
        // keep them hidden at later positions.
        holder.postImageIv.setVisibility(View.VISIBLE);
        holder.recommendIcon.setVisibility(View.VISIBLE);
        // The choice depends only on position: 0 and 4 onward show both views, 1 hides the image,
        // 2 hides both, and 3 hides the icon.
        if(position == 1){
            holder.postImageIv.setVisibility(View.GONE);
        }else if(position == 2){
            holder.postImageIv.setVisibility(View.GONE);
            holder.recommendIcon.setVisibility(View.GONE);
        }else if(position == 3){
            holder.recommendIcon.setVisibility(View.GONE);
        }

        holder.postTitleTv.setText("" + postBO.getTitle());
        holder.contentTv.setText(postBO.getContent());
        // The reply count is followed by "个跟帖", so 12 replies show "12个跟帖".
        holder.replyTv.setText(postBO.getReplyCount() + "个跟帖");
        holder.timeTv.setText(postBO.getPostTime());
        return convertView;
    }

    /**
     * Caches the row's views in the convertView tag so findViewById runs once per inflated row.
     */
    private class ConsultViewHolder{
        public ImageView postImageIv;
        public ImageView recommendIcon;
        public TextView postTitleTv;
        public TextView contentTv;
        public TextView replyTv;
        public TextView timeTv;
    }
}
