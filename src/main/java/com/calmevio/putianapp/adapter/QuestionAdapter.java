/*
 * Binds QuestionBO items to zhi_putian_list_item_layout rows showing the asker, title, content,
 * top/hot badges, a label icon, solved state, reward, visit and reply counts, and post time. Rows
 * are built in the override of b instead of getView. The same list is passed to the superclass
 * constructor and also kept in questions for counting and lookup. Avatar and crown images share
 * one FinalBitmap loader. Texts and visibilities get explicit values, with blank fallbacks, so a
 * recycled row does not keep the previous question's content.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.util.AppUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class QuestionAdapter extends com.c.a.a.b {
	private Context context;
	/**
	 * One loader serves the whole adapter, and the same avatar drawable is shown both while
	 * loading and when loading fails.
	 */
	private FinalBitmap avatarBitmapUtils = FinalBitmap.create(m).configLoadfailImage(R.drawable.touxiang_xiangqing)
			.configLoadingImage(R.drawable.touxiang_xiangqing);
	private List<QuestionBO> questions;

	/**
	 * lastUpdateTime is only forwarded to the superclass constructor.
	 */
	public QuestionAdapter(Context context, com.c.a.a.d lastUpdateTime,
			List<QuestionBO> questions) {
		super(context, lastUpdateTime, questions);
		this.questions = questions;
		this.context = context;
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
	protected View b(int position, View convertView, ViewGroup parent) {
		QuestionBO bo = questions.get(position);
		QuestionViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zhi_putian_list_item_layout, null);
			holder = new QuestionViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.hotIcon = (ImageView) convertView.findViewById(R.id.hot_iv);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.top_iv);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_iv);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.title = (TextView) convertView.findViewById(R.id.question_title_tv);
			holder.content = (TextView) convertView.findViewById(R.id.question_content_tv);
			holder.questionState = (TextView) convertView.findViewById(R.id.question_state_tv);
			holder.reward = (TextView) convertView.findViewById(R.id.hui_coin_tv);
			holder.visitNum = (TextView) convertView.findViewById(R.id.visit_num_tv);
			holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time_tv);
			holder.followCount = (TextView) convertView.findViewById(R.id.follow_user_tv);
			holder.fansIcon = (ImageView) convertView.findViewById(R.id.ic_huangguan);
			convertView.setTag(holder);
		} else {
			holder = (QuestionViewHolder) convertView.getTag();
		}

		if (bo != null) {
			// A value of 0 shows the asker by name and avatar. Any other value takes the anonymous
			// branch, which forces the placeholder avatar, hides the crown and turns the name
			// white.
			if(bo.getQuestion_isanonymous()==0){
				// The real avatar address is used only when it is non-empty and App.networkReady
				// is set. Otherwise the literal "NOPIC" is passed in place of an address.
				if (!TextUtils.isEmpty(bo.getUserAvatar()) && App.networkReady) {
					avatarBitmapUtils.display(holder.avatar, bo.getUserAvatar());
				}else{
					avatarBitmapUtils.display(holder.avatar, "NOPIC");
				}
					// Is_fans equal to 1 shows the crown image loaded from fans_pic and paints the
					// name gold (#ffc70a). Anything else hides the crown and paints the name
					// black.
					if(bo.getIs_fans()== 1){
						holder.fansIcon.setVisibility(View.VISIBLE);
						avatarBitmapUtils.display(holder.fansIcon, bo.getFans_pic());
						holder.userName.setTextColor(Color.parseColor("#ffc70a"));
					}else{
						holder.fansIcon.setVisibility(View.GONE);
						holder.userName.setTextColor(Color.parseColor("#000000"));
					}
			}else{
				avatarBitmapUtils.display(holder.avatar, "NOPIC");
				holder.fansIcon.setVisibility(View.GONE);
				holder.userName.setTextColor(context.getResources().getColor(R.color.white));
			}

			// Blank values still set "" so a recycled row never shows the previous question's
			// name. Title and content below follow the same rule.
			if (!TextUtils.isEmpty(bo.getUserName())) {
				holder.userName.setText(bo.getUserName());
			}else{
				holder.userName.setText("");
			}

			if (!TextUtils.isEmpty(bo.getTitle())) {
				holder.title.setText(bo.getTitle());
			}else{
				holder.title.setText("");
			}

			if (!TextUtils.isEmpty(bo.getContent())) {
				String content = bo.getContent();
				holder.content.setText(content);
			}else{
				holder.content.setText("");
			}

			// Both badges are made visible first, and each exact rating then hides the one it
			// lacks. "top" shows only the ding badge, "top|hot" shows both, and "hot" shows only
			// the jing badge. Any other non-empty string, such as "hot|top", hides both.
			if (!TextUtils.isEmpty(bo.getNewsTopRating())) {
				holder.hotIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setVisibility(View.VISIBLE);
				if ("top".equals(bo.getNewsTopRating())) {
					holder.hotIcon.setVisibility(View.GONE);
					holder.topIcon.setBackgroundResource(R.drawable.ding);
				} else if("top|hot".equals(bo.getNewsTopRating())){
					holder.hotIcon.setBackgroundResource(R.drawable.jing);
					holder.topIcon.setBackgroundResource(R.drawable.ding);
				} else if("hot".equals(bo.getNewsTopRating())){
					holder.topIcon.setVisibility(View.GONE);
					holder.hotIcon.setBackgroundResource(R.drawable.jing);
				}else{
					holder.hotIcon.setVisibility(View.GONE);
					holder.topIcon.setVisibility(View.GONE);
				}
			} else {
				holder.hotIcon.setVisibility(View.GONE);
				holder.topIcon.setVisibility(View.GONE);
			}

			// Labels 1 to 4 each show their own drawable (baoliao, faxian, ganwu, yuanchuang), and
			// any other value, including 0, hides the status icon. Each branch also writes a
			// verbose debug line with the title.
			if (bo.getNewsLabel() == 1) {
				holder.statusIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("爆料", bo.getTitle());
				holder.statusIcon.setBackgroundResource(R.drawable.baoliao);
			} else if (bo.getNewsLabel() == 2){
				holder.statusIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("发现", bo.getTitle());
				holder.statusIcon.setBackgroundResource(R.drawable.faxian);
			} else if (bo.getNewsLabel() == 3){
				holder.statusIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", bo.getTitle());
				holder.statusIcon.setBackgroundResource(R.drawable.ganwu);
			} else if (bo.getNewsLabel() == 4){
				holder.statusIcon.setVisibility(View.VISIBLE);
				DebugLogger.verbose("感悟", bo.getTitle());
				holder.statusIcon.setBackgroundResource(R.drawable.yuanchuang);
			} else{
				DebugLogger.verbose("无", bo.getTitle());
				holder.statusIcon.setVisibility(View.GONE);
			}
			// Concatenating with "" turns the number into text, since an int passed to setText
			// would be taken as a resource id.
			holder.visitNum.setText(bo.getVisitNum()+"");

			// State 1 shows the solved text in blue (#3d99df); every other value shows the pending
			// text in grey.
			if (bo.getQuestionState() == 1) {
				holder.questionState.setText("已解决");
				holder.questionState.setTextColor(Color.parseColor("#3d99df"));
			} else {
				holder.questionState.setText("待解决");
				holder.questionState.setTextColor(Color.GRAY);
			}
			// An empty reward is shown as 0 with the same coin suffix, so the field never appears
			// blank.
			if(!TextUtils.isEmpty(bo.getReward())){
				holder.reward.setText(bo.getReward()+"惠币");
			}else{
				holder.reward.setText("0惠币");
			}

			holder.answerTime.setText(AppUtils.formatDateTime(
					bo.getPostTime(), false));
			
			holder.followCount.setText(bo.getReplyCount()+"个回答");
		}
		
		
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class QuestionViewHolder {
		public ImageView avatar;
		public TextView userName;
		public TextView title;
		public TextView content;
		public ImageView hotIcon;
		public ImageView topIcon;
		public ImageView statusIcon;
		public TextView questionState;
		public TextView reward;
		public TextView visitNum;
		public TextView answerTime;
		public TextView followCount;
		public ImageView fansIcon;
	}
}
