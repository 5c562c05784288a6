/*
 * Binds QuestionBO records to question rows. Each row shows avatar, VIP crown, user name, title,
 * top and featured marks, a category label, solved state, coin reward, visit count, time and
 * answer count. getView builds or reuses a QuestionViewHolder stored as the view tag and sets each
 * mark's visibility in every branch, so recycled rows carry nothing over. The public selectMode
 * flag switches rows to a multi-select look, drawing each question's isSelect state as a checked
 * or unchecked icon.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 用户问问列表的适配器
 *
 */
public class QuestionListAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionBO> questions;
	private FinalBitmap imageLoader;
	/**
	 * Read on every getView, so changing it affects only rows bound afterwards; callers that flip
	 * it need the list to redraw.
	 */
	public boolean selectMode;
	
	public QuestionListAdapter(Context context, List<QuestionBO> questions) {
		this.context = context;
		this.questions = questions;
		imageLoader = FinalBitmap.create(context).configLoadfailImage(R.drawable.youhui_list_wutu).configLoadingImage(R.drawable.youhui_list_loding);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionBO question = questions.get(position);
		QuestionViewHolder holder;
		if (convertView == null) {
			holder = new QuestionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mycollection_zhipt_list_item, null);
			holder.selectIcon = (ImageView)convertView.findViewById(R.id.select_iv); // 选中图标
			holder.avatarIcon = (CircularImage)convertView.findViewById(R.id.avatar_iv); // 头像图标
			holder.hotIcon = (ImageView)convertView.findViewById(R.id.hot_iv); // 精图标
			holder.topIcon = (ImageView)convertView.findViewById(R.id.top_iv); // 顶图标
			holder.labelIcon = (ImageView)convertView.findViewById(R.id.status_iv); // 状态图标
			holder.userNameView = (TextView)convertView.findViewById(R.id.user_name_tv); // 用户昵称
			holder.titleView = (TextView)convertView.findViewById(R.id.question_title_tv); // 问问标题
			holder.contentView = (TextView)convertView.findViewById(R.id.question_content_tv); // 浦天内容
			holder.stateView = (TextView)convertView.findViewById(R.id.question_state_tv); // 问问状态
			holder.huiCoinView = (TextView)convertView.findViewById(R.id.hui_coin_tv); // 惠币数量
			holder.visitNumView = (TextView)convertView.findViewById(R.id.visit_num_tv); // 访问数量
			holder.answerTimeView = (TextView)convertView.findViewById(R.id.answer_time_tv); // 回答时间
			holder.followUserView = (TextView)convertView.findViewById(R.id.follow_user_tv); // 回答数量
			holder.vipIcon = (ImageView)convertView.findViewById(R.id.ic_huangguan);//VIP图标
			convertView.setTag(holder);
		} else {
			holder = (QuestionViewHolder)convertView.getTag();
		}
		
		if (question != null) {
			if (selectMode) {
				holder.selectIcon.setVisibility(View.VISIBLE);
				// isSelect is compared with exactly 1; any other value draws the unchecked icon.
				if (question.isSelect == 1) {
					holder.selectIcon.setImageResource(R.drawable.check_icon_yesmax);
				} else {
					holder.selectIcon.setImageResource(R.drawable.check_icon_nomax);
				}
			} else {
				holder.selectIcon.setVisibility(View.GONE);
			}
			// 加载头像图标
			if (question.getQuestion_isanonymous() == 0) { // 非匿名
				// The avatar is fetched only when the URL is non-empty and App.networkReady is
				// true. Otherwise the default avatar is set, which also replaces any image left
				// from a recycled row.
				if(!TextUtils.isEmpty(question.getUserAvatar())&& App.networkReady){
					ImageLoaderHelper.displayImageWithPlaceholders(question.getUserAvatar(), holder.avatarIcon,R.drawable.loding_gray,R.drawable.touxiang_xiangqing);
				}else{
					holder.avatarIcon.setImageResource(R.drawable.touxiang_xiangqing);
				}
				// is_fans 1 shows the VIP icon loaded from fans_pic and colours the name gold. Any
				// other value hides the icon and colours the name grey.
				if (question.getIs_fans() == 1) {// 是VIP
					holder.vipIcon.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImage(question.getFans_pic(),holder.vipIcon);
					holder.userNameView.setTextColor(Color.parseColor("#ffc70a"));
				}else {
					holder.vipIcon.setVisibility(View.GONE);
					holder.userNameView.setTextColor(Color.parseColor("#999999"));
				}
			} else { // 是匿名
				// Anonymous questions always get the default avatar, no VIP icon and the grey name
				// colour, whatever the user fields hold.
				holder.avatarIcon.setImageResource(R.drawable.touxiang_xiangqing);
				holder.vipIcon.setVisibility(View.GONE);
				holder.userNameView.setTextColor(0xff999999);
			}
			// 用户昵称
			if (!TextUtils.isEmpty(question.getUserName())) {
				holder.userNameView.setText(question.getUserName());
			} else {
				// Shown whenever the name is empty, whether or not the question is anonymous.
				holder.userNameView.setText("匿名用户");
			}
			// 问问标题
			if (!(question.getIs_admin()==1)) {
				if (!TextUtils.isEmpty(question.getContent())) {
					holder.titleView.setText(question.getContent());
				} else {
					holder.titleView.setText("");
				}
			} else {
				if (!TextUtils.isEmpty(question.getTitle())) {
					holder.titleView.setText(question.getTitle());
				} else {
					holder.titleView.setText("");
				}	
			}
			
			// Both marks are made visible first, and each branch hides what it doesn't need. top
			// shows only the top mark, top|hot shows both, hot shows only the featured mark, and
			// any other non-empty value hides both.
			if (!TextUtils.isEmpty(question.getNewsTopRating())) {
				holder.hotIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setVisibility(View.VISIBLE);
				if ("top".equals(question.getNewsTopRating())) { // 顶
					holder.hotIcon.setVisibility(View.GONE);
					holder.topIcon.setBackgroundResource(R.drawable.ding);
				} else if ("top|hot".equals(question.getNewsTopRating())) { // 精加顶
					holder.hotIcon.setBackgroundResource(R.drawable.jing);
					holder.topIcon.setBackgroundResource(R.drawable.ding);
				} else if ("hot".equals(question.getNewsTopRating())) { // 精
					holder.topIcon.setVisibility(View.GONE);
					holder.hotIcon.setBackgroundResource(R.drawable.jing);
				} else {
					holder.hotIcon.setVisibility(View.GONE);
					holder.topIcon.setVisibility(View.GONE);
				}
			} else {
				holder.hotIcon.setVisibility(View.GONE);
				holder.topIcon.setVisibility(View.GONE);
			}
			// newsLabel values 1 to 4 each show their own category drawable and log the title at
			// verbose level. Any other value hides the label.
			if (question.getNewsLabel()==1) { // 爆料
				holder.labelIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("爆料", question.getTitle());
				holder.labelIcon.setBackgroundResource(R.drawable.baoliao);
			} else if (question.getNewsLabel()==2) { // 发现
				holder.labelIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("发现", question.getTitle());
				holder.labelIcon.setBackgroundResource(R.drawable.faxian);
			} else if (question.getNewsLabel()==3) { // 感悟
				holder.labelIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", question.getTitle());
				holder.labelIcon.setBackgroundResource(R.drawable.ganwu);
			} else if (question.getNewsLabel()==4) { // 原创
				holder.labelIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", question.getTitle());
				holder.labelIcon.setBackgroundResource(R.drawable.yuanchuang);
			}else {
				holder.labelIcon.setVisibility(View.GONE);
			}
			// 访问数量
			holder.visitNumView.setText(question.getVisitNum() + "");
			// 问问状态
			if (question.getQuestionState() == 1) {
				// questionState 1 is shown as solved in blue; every other value reads as pending
				// in grey.
				holder.stateView.setText("已解决");
				holder.stateView.setTextColor(Color.parseColor("#3d99df"));
			} else {
				holder.stateView.setText("待解决");
				holder.stateView.setTextColor(Color.GRAY);
			}
			// 悬赏惠币的数值
			if (!TextUtils.isEmpty(question.getReward())) {
				// The reward string is shown as-is with the coin suffix, so 5 becomes 5惠币. An
				// empty or null reward shows 0惠币.
				holder.huiCoinView.setText(question.getReward() + "惠币");
			} else {
				holder.huiCoinView.setText("0惠币");
			}
			// 回答时间
			holder.answerTimeView.setText(question.getCreate_time());
			// 回答数量
			holder.followUserView.setText(question.getReplyCount() + "个回答");
		}
		return convertView;
	}
	
	static class QuestionViewHolder {
		public ImageView selectIcon; // 选中图标
		public CircularImage avatarIcon; // 头像图标
		public ImageView hotIcon; // 精图标
		public ImageView topIcon; // 顶图标
		public ImageView labelIcon; // 状态图标
		public TextView userNameView; // 用户昵称
		public TextView titleView;// 问问标题
		public TextView contentView; // 浦天内容
		public TextView stateView; // 问问状态
		public TextView huiCoinView; // 惠币数量
		public TextView visitNumView; // 访问数量
		public TextView answerTimeView; // 回答时间
		public TextView followUserView; // 回答数量
		public ImageView vipIcon;//VIP图标
	}
}
