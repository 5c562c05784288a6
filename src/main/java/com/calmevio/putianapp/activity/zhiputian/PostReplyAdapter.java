/*
 * Shows a list of follow-up replies in which each row is a container, and the container's reply
 * view tree is rebuilt on every getView call. buildReplyView inflates one reply. When that reply's
 * layer is above 1, it recursively builds the reply it responds to and inserts it above the
 * reply's own content, and this repeats while each quoted reply's layer is also above 1. Quoted
 * replies get a yellow box, small margins and their layer number in place of the time.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.PostReplyBO;

import java.util.List;

/**
 * 跟帖列表适配器
 *
 */
public class PostReplyAdapter extends BaseAdapter {

    private Context context;

    private List<PostReplyBO> replies;

    public PostReplyAdapter(Context context, List<PostReplyBO> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return replies != null && replies.size() > 0 ? replies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty.
        return replies != null && replies.size() > 0 ? replies.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReplyHolder holder;
        // The item is read first because its whole view tree is rebuilt below rather than refilled
        // into cached fields.
        PostReplyBO replyBO = replies.get(position);

        // The container layout is inflated only once per row and then reused through the tag.
        if (convertView == null) {
            holder = new ReplyHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gentie_item_container_layout, null);
            holder.containerLayout = (LinearLayout) convertView
                    .findViewById(R.id.container_ll);
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
            // A recycled container still holds the previous reply's view tree. Clearing it first
            // stops old replies from stacking up above the new one.
            holder.containerLayout.removeAllViews();
        }

        View view = buildReplyView(replyBO, false);

        // Index 0 places the built reply first in the container.
        holder.containerLayout.addView(view, 0);

        return convertView;
    }

    /**
     * changeBg is false for the top-level reply and true for every quoted reply built by the
     * recursion below.
     */
    private LinearLayout buildReplyView(PostReplyBO replyBO, boolean changeBg) {
        LinearLayout replyItemView;
        replyItemView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.gentie_item_layout, null);

        ImageView headerIv = (ImageView) replyItemView
                .findViewById(R.id.header_iv);
        TextView userNameTv = (TextView) replyItemView
                .findViewById(R.id.user_name_tv);
        TextView contentTv = (TextView) replyItemView
                .findViewById(R.id.content_tv);
        TextView timeTv = (TextView) replyItemView.findViewById(R.id.time_tv);

        userNameTv.setText(replyBO.getReplyBy().getUserName());
        contentTv.setText(replyBO.getContent());
        timeTv.setText(replyBO.getReplyTime());

        // Quoted replies show their layer number in the time field; a quoted reply at layer 2, for
        // example, shows "2".
        if (changeBg) {
            replyItemView.setBackgroundResource(R.drawable.yellow_box);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 0, 0);
            replyItemView.setLayoutParams(params);

            timeTv.setText("" + replyBO.getLayer());
        }

        // Layer 1 ends the recursion. For example, a layer 3 reply quoting a layer 2 reply, which
        // in turn quotes a layer 1 reply, yields three nested boxes, with the two quoted ones
        // drawn yellow.
        if (replyBO.getLayer() > 1) {
            PostReplyBO innerBO = replyBO.getReplyOn();

            View innerReplyView = buildReplyView(innerBO, true);

            // Adding at index 0 puts the quoted reply before this reply's own views inside its
            // LinearLayout.
            replyItemView.addView(innerReplyView, 0);
        }

        return replyItemView;
    }

    /**
     * Holder that caches the row's container layout through the view's tag.
     */
    private class ReplyHolder {
        public ImageView headerIv;
        public TextView userNameTv, contentTv, timeTv;
        public LinearLayout containerLayout;
    }
}
