/*
 * Binds a list of QuestionBO items to question rows, in one of two layouts and with an optional
 * selection checkbox. getView inflates a row once, caches its views in QuestionViewHolder and
 * rebinds every field each time, so recycled rows do not keep an earlier question's state.
 * setListMode picks between the author-info block and the "mine" block, and the public selectMode
 * field adds a check mark for each question's isSelect value, drawn inside the title text in
 * "mine" mode and as a separate image otherwise. The caller must refresh the list after changing
 * either flag, since they are read only while rows are bound.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltezo.util.MediaStoreUpdater;
import com.caltezo.util.DensityUtil;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.text.CenteredImageSpan;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	private List<QuestionBO> questions;
	private Context context;
	/**
	 * Read only while binding; a change shows up only on rows bound afterwards.
	 */
	public boolean selectMode=false;
	/**
	 * 1 shows the "mine" block with its own visit count and time; any other value shows the
	 * author-info block.
	 */
	private int listMode=0;//为1时显示“我的”布局

	public QuestionListAdapter(Context context,List<QuestionBO> questions) {
		this.questions=questions;
		this.context=context;
	}

	public void setListMode(int listMode){
		this.listMode=listMode;
	}
	
	@Override
	public int getCount() {
		return this.questions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder viewHolder;
		QuestionBO question=this.questions.get(position);
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.zhi_putian_main_list_item, null);
			viewHolder=new QuestionViewHolder();
			viewHolder.userInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_userinfo);
			viewHolder.mineLayout = (LinearLayout) convertView.findViewById(R.id.ll_mine);
			viewHolder.mineVisitNumTv = (TextView) convertView.findViewById(R.id.mine_visit_num_tv);
			viewHolder.mineAnswerTimeTv = (TextView) convertView.findViewById(R.id.mine_answer_time_tv);
			viewHolder.avatarIv = (CircularImage) convertView.findViewById(R.id.avatar_iv);
			viewHolder.hotIv = (ImageView) convertView.findViewById(R.id.hot_iv);
			viewHolder.topIv = (ImageView) convertView.findViewById(R.id.top_iv);
			viewHolder.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.question_title_tv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.question_content_tv);
			viewHolder.questionStateIv=(ImageView)convertView.findViewById(R.id.iv_question_state);
			viewHolder.questionStateTv=(TextView)convertView.findViewById(R.id.question_state_tv);
			viewHolder.rewardTv=(TextView)convertView.findViewById(R.id.hui_coin_tv);
			viewHolder.visitNumTv=(TextView)convertView.findViewById(R.id.visit_num_tv);
			viewHolder.answerTimeTv=(TextView)convertView.findViewById(R.id.answer_time_tv);
			viewHolder.followUserTv=(TextView)convertView.findViewById(R.id.follow_user_tv);
			viewHolder.crownIv=(ImageView)convertView.findViewById(R.id.ic_huangguan);
			viewHolder.medalIv=(ImageView)convertView.findViewById(R.id.iv_xunzhang);
			viewHolder.selectLayout=(CardView)convertView.findViewById(R.id.select_layout);
			viewHolder.selectIv=(ImageView)convertView.findViewById(R.id.selete_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(QuestionViewHolder)convertView.getTag();
		}
		if(question!=null){
			// Both blocks are set each time because a recycled row may come from the other mode.
			if(listMode==1){
				viewHolder.mineLayout.setVisibility(View.VISIBLE);
				viewHolder.userInfoLayout.setVisibility(View.GONE);
			}else{
				viewHolder.mineLayout.setVisibility(View.GONE);
				viewHolder.userInfoLayout.setVisibility(View.VISIBLE);
			}

			// A value of 0 shows the author's avatar, crown and medal; any other value is treated
			// as anonymous and resets the avatar, hides crown and medal and sets the name color to
			// #333333.
			if(question.getQuestion_isanonymous()==0){
				if (!TextUtils.isEmpty(question.getUserAvatar())&&App.networkReady) {
					ImageLoaderHelper.displayImageWithPlaceholders(question.getUserAvatar(),
							viewHolder.avatarIv, R.drawable.loding_gray, R.drawable.touxiang_xiangqing);
				} else {
					viewHolder.avatarIv.setImageResource(R.drawable.touxiang_xiangqing);
				}
				if(question.getIs_fans()==1){
					viewHolder.crownIv.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImage(question.getFans_pic(), viewHolder.crownIv);
					viewHolder.userNameTv.setTextColor(Color.parseColor("#ffc70a"));
				}else{
					viewHolder.crownIv.setVisibility(View.GONE);
					viewHolder.userNameTv.setTextColor(Color.parseColor("#333333"));
				}

				if(!TextUtils.isEmpty((question.medal_img_url))) {
					viewHolder.medalIv.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImage((question.medal_img_url), viewHolder.medalIv);
				}else{
					viewHolder.medalIv.setVisibility(View.GONE);
				}
			}else{
				viewHolder.avatarIv.setImageResource(R.drawable.touxiang_xiangqing);
				viewHolder.crownIv.setVisibility(View.GONE);
				viewHolder.medalIv.setVisibility(View.GONE);
				viewHolder.userNameTv.setTextColor(Color.parseColor("#333333"));
			}

			// An empty name falls back to the anonymous-user label, whatever the anonymity flag.
			if (!TextUtils.isEmpty(question.getUserName())){
				viewHolder.userNameTv.setText(question.getUserName());
		    }else{
				viewHolder.userNameTv.setText("匿名用户");
			}

			// Selection mode draws its check mark in one of two ways depending on listMode;
			// outside selection mode the title is reset to plain text and the minimum height goes
			// back to 0.
			if(selectMode){
				if(listMode==1){
					viewHolder.titleTv.setMinHeight(DensityUtil.dipToPx(context,23));
					// prefixCount is taken before the space is appended, so the image span
					// replaces only the two prefix characters and the space stays as a gap; for
					// content "问题" the text is "选择 问题" with the span on [0,2).
					String prefix = "选择";
					int prefixCount = prefix.length();
					prefix = prefix +" ";
				    // Admin questions show their title, others their content, the same rule used
				    // outside selection mode.
				    String str =prefix +(question.getIs_admin() == 1?question.getTitle():question.getContent());
				    SpannableStringBuilder subStr = new SpannableStringBuilder(str);
				    Drawable drawable;
				    if(question.isSelect==1){
				    	drawable = context.getResources().getDrawable(R.drawable.check_icon_yesmax);
				    }else{
				    	drawable = context.getResources().getDrawable(R.drawable.check_icon_nomax);
				    }
				    // The span needs explicit bounds to be drawn; the drawable's intrinsic size is
				    // used.
				    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				    CenteredImageSpan imgSpan = new CenteredImageSpan(drawable);
				    if(0 < prefixCount){
				    	subStr.setSpan(imgSpan, 0, prefixCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				    }
				    viewHolder.titleTv.setText(subStr);
				 }else{
					 // Resets the 23dp minimum height a recycled "mine" selection row may have
					 // set.
					 viewHolder.titleTv.setMinHeight(DensityUtil.dipToPx(context,0));
					 viewHolder.selectIv.setVisibility(View.VISIBLE);
					 if(question.isSelect==1){
						 viewHolder.selectIv.setImageResource(R.drawable.check_icon_yesmax);
					 }else{
						 viewHolder.selectIv.setImageResource(R.drawable.check_icon_nomax);
					 }
				 }
			}else{
				viewHolder.titleTv.setMinHeight(DensityUtil.dipToPx(context, 0));
				viewHolder.selectIv.setVisibility(View.GONE);
				if(question.getIs_admin() == 1){
					viewHolder.titleTv.setText(question.getTitle());
				}else{
					viewHolder.titleTv.setText(question.getContent());
				}
			}


			// Only the exact values "top", "top|hot" and "hot" show badges; any other non-empty
			// value hides both, as does an empty one.
			if (!TextUtils.isEmpty(question.getNewsTopRating())) {
				viewHolder.hotIv.setVisibility(View.VISIBLE);
				viewHolder.topIv.setVisibility(View.VISIBLE);
				if ("top".equals(question.getNewsTopRating())) {
					viewHolder.hotIv.setVisibility(View.GONE);
					viewHolder.topIv.setBackgroundResource(R.drawable.ding);
				} else if ("top|hot".equals(question.getNewsTopRating())) {
					viewHolder.hotIv.setBackgroundResource(R.drawable.jing);
					viewHolder.topIv.setBackgroundResource(R.drawable.ding);
				} else if ("hot".equals(question.getNewsTopRating())) {
					viewHolder.topIv.setVisibility(View.GONE);
					viewHolder.hotIv.setBackgroundResource(R.drawable.jing);
				} else {
					viewHolder.hotIv.setVisibility(View.GONE);
					viewHolder.topIv.setVisibility(View.GONE);
				}
			} else {
				viewHolder.hotIv.setVisibility(View.GONE);
				viewHolder.topIv.setVisibility(View.GONE);
			}
			// Labels 1 to 4 each set a badge drawable and write a verbose log entry with the
			// title; any other label hides the badge.
			if (question.getNewsLabel() == 1) {
				viewHolder.statusIv.setVisibility(View.VISIBLE);
				DebugLogger.verbose("爆料", question.getTitle());
				viewHolder.statusIv.setBackgroundResource(R.drawable.baoliao);
			} else if (question.getNewsLabel() == 2) {
				viewHolder.statusIv.setVisibility(View.VISIBLE);
				DebugLogger.verbose("发现", question.getTitle());
				viewHolder.statusIv.setBackgroundResource(R.drawable.faxian);
			} else if (question.getNewsLabel() == 3) {
				viewHolder.statusIv.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", question.getTitle());
				viewHolder.statusIv.setBackgroundResource(R.drawable.ganwu);
			} else if (question.getNewsLabel() == 4) {
				viewHolder.statusIv.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", question.getTitle());
				viewHolder.statusIv.setBackgroundResource(R.drawable.yuanchuang);
			} else {
				viewHolder.statusIv.setVisibility(View.GONE);
			}
			// Both visit counters are filled so whichever block listMode shows has text.
			viewHolder.visitNumTv.setText("浏览"+MediaStoreUpdater.formatCount(question.getVisitNum()));
			viewHolder.mineVisitNumTv.setText("浏览"+MediaStoreUpdater.formatCount(question.getVisitNum()));

			// State 1 shows the resolved icon and text in blue; every other value shows the
			// unresolved pair in #FF6600.
			if(question.getQuestionState()==1){
				viewHolder.questionStateIv.setImageResource(R.drawable.icon_yes);
				viewHolder.questionStateTv.setText("已解决");
				viewHolder.questionStateTv.setTextColor(Color.parseColor("#208BDD"));
			}else{
				viewHolder.questionStateIv.setImageResource(R.drawable.icon_no);
				viewHolder.questionStateTv.setText("未解决");
				viewHolder.questionStateTv.setTextColor(Color.parseColor("#FF6600"));
			}

			//设定悬赏
			if(!TextUtils.isEmpty(question.getReward())){
				viewHolder.rewardTv.setText("悬赏"+question.getReward()+"惠币");
			}else{
				viewHolder.rewardTv.setText("悬赏"+"0"+"惠币");
			}

			viewHolder.answerTimeTv.setText(question.getCreate_time());
			viewHolder.mineAnswerTimeTv.setText(question.getCreate_time());

			// The reply count is shown as-is followed by the answer-count suffix, for example
			// "4条回答".
			viewHolder.followUserTv.setText(question.getReplyCount()+"条回答");
		}
		return convertView;
	}

	/**
	 * Holds the row's views looked up at inflation, reused through the view tag.
	 */
	static class QuestionViewHolder{
		public LinearLayout userInfoLayout;
		public LinearLayout mineLayout;
		public TextView mineVisitNumTv;
		public TextView mineAnswerTimeTv;
		public CircularImage avatarIv;
		public TextView userNameTv;
		public TextView titleTv;
		public TextView contentTv;
		public ImageView questionStateIv;
		public TextView questionStateTv;
		public TextView visitNumTv;
		public ImageView statusIv;
		public ImageView hotIv;
		public ImageView topIv;
		public TextView rewardTv;
		public TextView answerTimeTv;
		public TextView followUserTv;
		public ImageView crownIv;
		public ImageView medalIv;

		public CardView selectLayout;
		public ImageView selectIv;
	}
}
