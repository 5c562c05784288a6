/*
 * Lists question PostBO entries in wenda_item_layout rows: solved state, asker name, question
 * text, answer count, reward and post time. getView caches the row views in a WendaViewHolder kept
 * in the row tag. It rebinds every text on each call, so recycled rows carry nothing over.
 * getCount and getItem treat a null list as empty.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.zhiputian.WendaDetailActivity;
import com.calmevio.putianapp.model.PostBO;

import java.util.List;

public class WendaListAdapter extends BaseAdapter {
    private List<PostBO> posts;
    private Context context;

    public WendaListAdapter(Context context, List<PostBO> posts) {
        this.context = context;
        this.posts = posts;
    }

    public int getCount() {
        // A null list reports zero rows, so getView never indexes into it.
        return posts != null ? posts.size() : 0;
    }

    public Object getItem(int i) {
        // Returns null for a null list or an index past the end, e.g. index 3 in a list of 3.
        return posts != null && i < posts.size() ? posts.get(i) : null;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WendaViewHolder holder;
        // Inflation and findViewById happen only for new rows; recycled rows fetch their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wenda_item_layout, null);
            holder = new WendaViewHolder();
            holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
            holder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.answerCountTv = (TextView) convertView.findViewById(R.id.answer_count_tv);
            holder.rewardTv = (TextView) convertView.findViewById(R.id.reward_tv);
            holder.answerTimeTv = (TextView) convertView.findViewById(R.id.answer_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (WendaViewHolder) convertView.getTag();
        }

        PostBO postBO = posts.get(position);
        // Only a questionState of 1 shows "已解决"; every other value shows "未解决".
        holder.stateTv.setText(postBO.getQuestionState() == 1 ? "已解决" : "未解决");
        // getPostUser() must return non-null for every post, since its name is read without a
        // check.
        holder.userNameTv.setText(postBO.getPostUser().getUserName());

        holder.contentTv.setText(postBO.getContent());
        // The reply count is followed by "个回答", so 4 replies show "4个回答".
        holder.answerCountTv.setText(postBO.getReplyCount() + "个回答");
        // The reward is wrapped as "+" and "个惠币", so a reward of 10 shows "+10个惠币".
        holder.rewardTv.setText("+" + postBO.getReward() + "个惠币");
        holder.answerTimeTv.setText(postBO.getPostTime());
        return convertView;
    }

    private SpannableString buildClickableSpan(final String text) {
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WendaDetailActivity.class);
                context.startActivity(intent);

            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }


    /**
     * Caches the row's views so they are looked up once per inflated row.
     */
    private class WendaViewHolder {
        public ImageView headerIv;
        public TextView stateTv;
        public TextView userNameTv;
        public TextView contentTv;
        public TextView answerCountTv;
        public TextView rewardTv;
        public TextView answerTimeTv;
    }
}
