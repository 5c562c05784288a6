/*
 * Binds a list of AnwserDetailBO.AnswerBO entries to rows of the zhi_putian_anwser_list_item
 * layout for a ListView. getView inflates a row once, caches its child views in an
 * AnswerDetailViewHolder stored as the row's tag, and on every call rebinds the avatar, user name,
 * level icons and answer text. On this screen the floor, like, state, count, time and follow-up
 * views are blanked or hidden on every bind. showUserLevels rebuilds the level icon strip from the
 * answer's level list each time a row is bound.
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
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AnwserDetailBO;
import com.calmevio.putianapp.model.LevelNameBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 问答回复列表Adapter 问答详情
 */
public class AnswerDetailAdapter extends BaseAdapter {
    /**
     * Backing list, kept by reference; getCount, getItem and getView index straight into it, so it
     * must be non-null while the adapter is attached.
     */
    private List<AnwserDetailBO.AnswerBO> answers;
    private Context context;
    /**
     * Built once in the constructor and shared by every row's avatar.
     */
    private FinalBitmap imageLoader;

    public AnswerDetailAdapter(List<AnwserDetailBO.AnswerBO> answers, Context context) {
        this.answers = answers;
        this.context = context;
        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow an answer if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnwserDetailBO.AnswerBO answer = answers.get(position);
        AnswerDetailViewHolder holder;
        // Only a brand-new row is inflated and searched with findViewById; a recycled row reuses
        // the holder saved in its tag, so each row pays for the lookups once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zhi_putian_anwser_list_item, null);
            holder = new AnswerDetailViewHolder();
            holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.user_level_ll);
            holder.answerContentTv = (TextView) convertView.findViewById(R.id.answer_content_tv);
            holder.continueAskTv = (TextView) convertView.findViewById(R.id.continue_ask_tv);
            holder.answerTimeTv = (TextView) convertView.findViewById(R.id.answer_time_tv);
            holder.questionStateTv = (TextView) convertView.findViewById(R.id.question_state_tv);
            holder.goodCountTv = (TextView) convertView.findViewById(R.id.good_count_tv);
            holder.bottomLayout = convertView.findViewById(R.id.botton_layout);
            holder.userFollowTv = (TextView) convertView.findViewById(R.id.user_foolor_tv);
            holder.goodLayout = convertView.findViewById(R.id.good_layout);

            convertView.setTag(holder);
        }else{
            holder = (AnswerDetailViewHolder) convertView.getTag();
        }
        if(answer != null){
            // The avatar is fetched only when a URL is present and App.networkReady is set;
            // otherwise the placeholder is set explicitly, which also replaces an avatar left on a
            // recycled row.
            if(!TextUtils.isEmpty(answer.answerUserAvatar) && App.networkReady){
                imageLoader.display(holder.headerIv, answer.answerUserAvatar);
            }else{
                holder.headerIv.setImageResource(R.drawable.youhui_list_wutu);
            }

            // The empty-string branch matters because a recycled row may still show the previous
            // user's name.
            if(!TextUtils.isEmpty(answer.answerUserName)){
                holder.userNameTv.setText(answer.answerUserName);
            }else{
                holder.userNameTv.setText("");
            }

            showUserLevels(answer.userLevel, holder.levelLayout);
            // These views are hidden or blanked on every bind, so nothing left from an earlier use
            // of the row can show through.
            holder.userFollowTv.setVisibility(View.GONE);
            holder.goodLayout.setVisibility(View.GONE);
            holder.questionStateTv.setText("");
            holder.goodCountTv.setText("");
            holder.answerTimeTv.setText("");
            holder.answerContentTv.setText(answer.answerContent);
            holder.continueAskTv.setText("");
        }
        return convertView;
    }

    /**
     * Clears any existing icons first so a recycled row does not pile up icons, then adds one
     * ImageView per level with a star, moon or sun background for level "1", "2" or "3". Any other
     * level value still adds an ImageView, only with no background. For example, levels "1" and
     * "3" give two icons, star then sun. A null list or layout leaves the layout as it was.
     */
    private void showUserLevels(List<LevelNameBO> levels, LinearLayout layout) {
        if(levels != null && layout != null){
            if(layout.getChildCount() > 0){
                layout.removeAllViews();
            }
            for(LevelNameBO level : levels){
                ImageView imageView = new ImageView(context);
                if(level.level.equals("1"))
                    imageView.setBackgroundResource(R.drawable.star);
                else if(level.level.equals("2"))
                    imageView.setBackgroundResource(R.drawable.moon);
                else if(level.level.equals("3"))
                    imageView.setBackgroundResource(R.drawable.sun);
                layout.addView(imageView);
            }
        }
    }

    /**
     * Holds the row's child views so getView looks them up only once per inflated row.
     */
    static class AnswerDetailViewHolder{
        public ImageView headerIv;
        public TextView userNameTv;
        public LinearLayout levelLayout;
        public TextView answerContentTv;
        public TextView continueAskTv;
        public TextView answerTimeTv;
        public TextView questionStateTv;
        public TextView goodCountTv;
        public TextView userFollowTv;
        public View bottomLayout;

        public View goodLayout;
    }
}
