/*
 * Binds QuestionDetailBO.AnswerBO entries to rows of the zhi_putian_anwser_list_item layout and
 * lets the user like an answer. getView caches each row's views in an AnswerViewHolder and fills
 * avatar, name, crown, floor, level icons, accepted state, like count, time and content. It
 * attaches one click listener to both the like layout and the count. A click posts the answer id
 * through ApiClient and RequestEncoder, then decodes the reply into a ResultBO. On success the row
 * position is recorded in zanStates and the list refreshed, so from then on getView shows the
 * experience label in place of the like button for that position.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.QuestionDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 问答回复列表Adapter 用户问答详情页
 */
public class AnswerListAdapter extends BaseAdapter{
    private List<QuestionDetailBO.AnswerBO> answers;
    private Context context;
    private FinalBitmap imageLoader;
    /**
     * Positions liked successfully during this adapter's life; only key presence is checked, and
     * the only value ever stored is true.
     */
    private Map<Integer, Boolean> zanStates = new HashMap<Integer, Boolean>();
    private ListView listView;

    public AnswerListAdapter(List<QuestionDetailBO.AnswerBO> answers, Context context, ListView listView) {
        this.answers = answers;
        this.context = context;
        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
        this.listView = listView;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QuestionDetailBO.AnswerBO answer = answers.get(position);
        final AnswerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zhi_putian_anwser_list_item, null);
            holder = new AnswerViewHolder();
            holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
            holder.crownIv = (ImageView) convertView.findViewById(R.id.ic_huangguan);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.user_level_ll);
            // 回答内容
            holder.answerContentTv = (TextView) convertView.findViewById(R.id.answer_content_tv);
            holder.continueAskTv = (TextView) convertView.findViewById(R.id.continue_ask_tv);
            holder.answerTimeTv = (TextView) convertView.findViewById(R.id.answer_time_tv);
            holder.questionStateTv = (TextView) convertView.findViewById(R.id.question_state_tv);
            holder.goodCountTv = (TextView) convertView.findViewById(R.id.good_count_tv);
            holder.bottomLayout = convertView.findViewById(R.id.botton_layout);
            holder.addExpTv = (TextView) convertView.findViewById(R.id.add_exp_tv);
            holder.userFollowTv = (TextView) convertView.findViewById(R.id.user_foolor_tv);
            holder.goodLayout = convertView.findViewById(R.id.good_layout);
            convertView.setTag(holder);
        }else{
            holder = (AnswerViewHolder) convertView.getTag();
        }
        if(answer != null){
            // The avatar loads only with a non-empty URL and App.networkReady set; otherwise the
            // placeholder is set explicitly, which overwrites any avatar left on a recycled row.
            if(!TextUtils.isEmpty(answer.userAvatar) && App.networkReady){
                imageLoader.display(holder.headerIv, answer.userAvatar);
            }else{
                holder.headerIv.setImageResource(R.drawable.youhui_list_wutu);
            }

            if(!TextUtils.isEmpty(answer.userName)){
                holder.userNameTv.setText(answer.userName);
            }else{
                holder.userNameTv.setText("");
            }

            // An is_fans value of 1 shows the crown image from fans_pic and colours the name
            // #ffc70a. Any other value hides the crown and sets the name to #000000. Both branches
            // set the colour, so a recycled row never keeps the previous user's styling.
            if(1 == answer.is_fans){
                holder.crownIv.setVisibility(View.VISIBLE);
                imageLoader.display(holder.crownIv, answer.fans_pic);
                holder.userNameTv.setTextColor(Color.parseColor("#ffc70a"));
            }else{
                holder.crownIv.setVisibility(View.GONE);
                holder.userNameTv.setTextColor(Color.parseColor("#000000"));
            }

            // The floor number is followed by "楼", so a floor of 3 shows "3楼".
            holder.userFollowTv.setText(answer.floor + "楼");
            showUserLevels(answer.userLevel, holder.levelLayout);

            // Only isAccept equal to 1 shows "已采纳"; any other value clears the label.
            if(1 == answer.isAccept){
                holder.questionStateTv.setText("已采纳");
            }else{
                holder.questionStateTv.setText("");
            }

            // A position already in zanStates shows "+5点经验" and makes the like layout INVISIBLE,
            // which keeps its space, not GONE. Other positions remove the label and show the like
            // layout. Because this runs on every bind, the state survives row recycling.
            if(zanStates.containsKey(position)){
                holder.addExpTv.setText("+5点经验");
                holder.addExpTv.setVisibility(View.VISIBLE);
                holder.goodLayout.setVisibility(View.INVISIBLE);
            }else{
                holder.addExpTv.setVisibility(View.GONE);
                holder.goodLayout.setVisibility(View.VISIBLE);
            }
            // Concatenating with "" turns the count into a String before setText.
            holder.goodCountTv.setText(answer.goodCount + "");
            holder.answerTimeTv.setText(AppUtils.formatDateTime(answer.answerTime, false));
            holder.answerContentTv.setText(answer.content);
            holder.continueAskTv.setText("");
            // Copied into a final local so the anonymous listener captures this answer's id at
            // bind time.
            final int answerId = answer.answerId;
            // A new listener is made on every bind and replaces the one from the row's previous
            // position, so a click always targets the answer the row currently shows.
            View.OnClickListener likeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("answerId", answerId);
                    ServiceInterface si = ServiceInterface.zanAnswer;
                    ApiClient.postAsync(RequestEncoder.encode(si, params), si, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            // Non-empty content is decoded before parsing; empty or null content
                            // goes to ApiHelper.fromJson as it is.
                            String jsonStr = content;
                            if (!TextUtils.isEmpty(content)) {
                                jsonStr = RequestEncoder.decode(content);
                            }
                            final ResultBO result = ApiHelper.fromJson(jsonStr, ResultBO.class);
                            if (result != null) {
                                // Result id 1 is success: the position is recorded, the holder is
                                // updated at once, and notifyDataSetChanged rebinds the visible
                                // rows from zanStates.
                                if (result.getResultId() == 1) {
                                    zanStates.put(position, true);
                                    holder.addExpTv.setText("+5点经验");
                                    holder.addExpTv.setVisibility(View.VISIBLE);
                                    holder.goodLayout.setVisibility(View.INVISIBLE);
                                    notifyDataSetChanged();
                                } else if (result.getResultId() == 0) {
                                    UiUtils.showMessage(context, result.getResultMsg());
                                } else if (result.getResultId() == -10) {
                                    // For -10 the server message is shown and Login is started;
                                    // the cast requires the adapter's Context to be an Activity.
                                    UiUtils.showMessage(context, result.getResultMsg());
                                    UiUtils.startIntent((Activity) context, new Intent(context, Login.class));
                                }
                            }else{
                                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                        }
                    });
                }
            };

            // The like layout and the count text both send the same request.
            holder.goodLayout.setOnClickListener(likeListener);
            holder.goodCountTv.setOnClickListener(likeListener);
        }
        return convertView;
    }


    /**
     * Clears old icons, then adds one ImageView per level with a star, moon or sun background for
     * "1", "2" or "3". Other values add a blank icon. A null list or layout changes nothing.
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
     * Row view cache stored as the convertView tag; a callback that captured it updates whichever
     * row it is bound to when the reply arrives.
     */
    static class AnswerViewHolder{
        public ImageView headerIv;
        public ImageView crownIv;
        public TextView userNameTv;
        public LinearLayout levelLayout;
        public TextView answerContentTv;
        public TextView continueAskTv;
        public TextView answerTimeTv;
        public TextView questionStateTv;
        public TextView goodCountTv;
        public TextView userFollowTv;
        public View bottomLayout;
        public TextView addExpTv;
        public View goodLayout;
    }


}
