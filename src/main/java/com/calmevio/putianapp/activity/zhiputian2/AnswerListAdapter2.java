/*
 * Renders the answers of one question as list rows and lets the question's owner accept an answer
 * as the best one. getView binds each AnswerBO to a recycled row through AnswerViewHolder, which
 * fills in avatar, name badges, floor, level icons, like state, content and up to three follow-up
 * lines. Tapping the accept text opens a confirm dialog whose confirm action runs adoptAnswer,
 * which posts to the server and, on success, marks the answer accepted, turns canAccept off and
 * redraws the list. The host context must be an Activity, and the like and loading-dialog calls
 * expect it to be a ZhiPutianDetailActivityNew.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltezo.util.DensityUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.QuestionDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.MessageDialog2;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerListAdapter2 extends BaseAdapter {
	private List<QuestionDetailBO.AnswerBO> answers;
	private Context context;
	/**
	 * Only read in getView through containsKey; a position that is absent hides addExpTv and shows
	 * the like layout, and a present one leaves both as the recycled row had them.
	 */
	private  Map<Integer,Boolean> selectedPositions=new HashMap<Integer,Boolean>();
	/**
	 * Decides whether every row shows the accept button; set by the constructor and turned false
	 * after a successful accept, so the next redraw hides the button on all rows.
	 */
	private boolean canAccept=false;
	/**
	 * Compared with each follow-up's userId to choose its prefix; it stays 0 until
	 * setCurrentUserId is called.
	 */
	private int currentUserId;
	public AnswerListAdapter2(
			List<QuestionDetailBO.AnswerBO> answers,
			Context context,boolean canAccept) {
		super();
		this.answers = answers;
		this.context = context;
		this.canAccept = canAccept;

	}

	/**
	 * 设置当前用户的id
	 */
	public void setCurrentUserId(int currentUserId){
		this.currentUserId=currentUserId;
	}
	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Number of follow-up lines a row can show; any count above it is summed up in the "see
	 * others" line instead.
	 */
	private final  int maxVisibleTags=3;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AnswerViewHolder holde;
		final QuestionDetailBO.AnswerBO answer = answers.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.zhi_putian_detail_list_item,
					null);
			holde = new AnswerViewHolder();
			holde.header = (CircularImage) view
					.findViewById(R.id.header_iv);
			holde.crownIv = (ImageView) view.findViewById(R.id.ic_huangguan);
			holde.userNameTv = (TextView) view
					.findViewById(R.id.user_name_tv);
			holde.levelLayout = (LinearLayout) view
					.findViewById(R.id.user_level_ll);
			holde.contentTv = (TextView) view
					.findViewById(R.id.answer_content_tv);
			holde.continueAskTv = (TextView) view
					.findViewById(R.id.continue_ask_tv);
			holde.answerTimeTv = (TextView) view
					.findViewById(R.id.answer_time_tv);
			holde.stateIv = (ImageView) view.findViewById(R.id.question_state_iv);
			holde.addExpTv=(TextView)view.findViewById(R.id.add_exp_tv);
			holde.userFloorTv=(TextView)view.findViewById(R.id.user_foolor_tv);
			holde.goodLayout=view.findViewById(R.id.good_layout);
			holde.thumbsUpView=(ThumbsUpCountView)view.findViewById(R.id.good_tucv);
			holde.goodCountTv=(TextView)view.findViewById(R.id.good_count_tv);
			holde.acceptTv=(TextView)view.findViewById(R.id.zhi_detail_listitem_text_accept);
			holde.medalIv=(ImageView)view.findViewById(R.id.zhi_detail_listitem_image_xunzhang);
			holde.answerQuestionLayout=(LinearLayout) view.findViewById(R.id.ll_answer_question);
			holde.answerQuestionOneTv=(TextView) view.findViewById(R.id.tv_answer_question_one);
			holde.answerQuestionTwoTv=(TextView) view.findViewById(R.id.tv_answer_question_two);
			holde.answerQuestionThreeTv=(TextView) view.findViewById(R.id.tv_answer_question_three);
			holde.answerQuestionOtherTv=(TextView) view.findViewById(R.id.tv_answer_question_other);
			view.setTag(holde);
		} else {
			holde = (AnswerViewHolder) view.getTag();
		}

		// A null answer returns the view without rebinding, so a recycled row keeps the previous
		// row's content.
		if(answer==null)
			return view;

		// The avatar loads only when a URL is present and App.networkReady is true; otherwise the
		// default drawable is set, which also clears a recycled row's image.
		if (!TextUtils.isEmpty(answer.userAvatar) && App.networkReady) {
			ImageLoaderHelper.displayImageWithPlaceholders(answer.userAvatar,
					holde.header,R.drawable.loding_gray, R.drawable.touxiang_xiangqing);
		} else {
			holde.header.setImageResource(R.drawable.touxiang_xiangqing);
		}
		//采纳为最佳答案
		if(canAccept){
			holde.acceptTv.setVisibility(View.VISIBLE);
			holde.acceptTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageDialog2.Builder builder = new MessageDialog2.Builder(
							AnswerListAdapter2.this.context);
					builder.setMessage("是否采纳为最佳答案！")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
											adoptAnswer(answer);
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
										}
									});
					builder.create().show();
				}
			});
		}else{
			holde.acceptTv.setVisibility(View.GONE);
		}
		// Resets App.centerDetailOpened before opening the author's personal center with
		// member_id; the cast requires the context to be an Activity.
		holde.header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.centerDetailOpened = false;
				Intent intent = new Intent(context,
						PersonalCenterMainActivity.class);
				intent.putExtra("member_id",answer.member_id);
				UiUtils.startIntent((Activity)context, intent);
			}
		});

		if (!TextUtils.isEmpty(answer.userName))
			holde.userNameTv.setText(answer.userName);
		else
             holde.userNameTv.setText("");

		if(!TextUtils.isEmpty((answer.medal_img_url))){
			holde.medalIv.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage((answer.medal_img_url),holde.medalIv);
		}else{
			holde.medalIv.setVisibility(View.GONE);
		}

		// is_fans equal to 1 shows the crown image and a gold name color; any other value hides
		// the crown and resets the name to #333333.
		if(answer.is_fans==1){
			holde.crownIv.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(answer.fans_pic, holde.crownIv);
			holde.userNameTv.setTextColor(Color.parseColor("#ffc70a"));
		}else{
			holde.crownIv.setVisibility(View.GONE);
			holde.userNameTv.setTextColor(Color.parseColor("#333333"));
		}
		// For example, floor 3 is shown as "3F".
		holde.userFloorTv.setText(answer.floor+"F");
		showLevels(answer.userLevel, holde.levelLayout);
		if(answer.isAccept==1){
			holde.stateIv.setVisibility(View.VISIBLE);
		}else{
			holde.stateIv.setVisibility(View.GONE);
		}
		
		if(!selectedPositions.containsKey(position)){
			holde.addExpTv.setVisibility(View.GONE);
			holde.goodLayout.setVisibility(View.VISIBLE);
		}
		final  AnswerViewHolder capturedHolder=holde;
		// The click is forwarded to the host activity's praiseAnswer together with this row's
		// thumbs view; a context of any other type makes the cast throw ClassCastException.
		holde.goodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ZhiPutianDetailActivityNew) context).praiseAnswer(answer,capturedHolder.thumbsUpView);
			}
		});
		
		// The like count always reads "+N", for example "+5" for goodCount 5; only its color
		// changes, blue when isZan is 1 and gray otherwise.
		holde.thumbsUpView.setThumbUp(answer.isZan==1?true:false,0);
		if(answer.isZan==1){
			holde.goodCountTv.setText("+"+answer.goodCount);
			holde.goodCountTv.setTextColor(Color.parseColor("#208BDD"));
		}else{
			holde.goodCountTv.setText("+"+answer.goodCount);
			holde.goodCountTv.setTextColor(Color.parseColor("#777777"));
		}
		
		// has_pic equal to 1 puts a picture marker in front of the text.
		if(answer.has_pic==1){
			holde.contentTv.setText("【图片】 "+ answer.content);
		}else{
			holde.contentTv.setText(answer.content);
		}
		holde.answerTimeTv.setText(answer.create_time);
		holde.continueAskTv.setText("");
		// The follow-up block needs a positive count and a non-empty list; lines two and three are
		// hidden first so a row with fewer follow-ups does not keep lines left by a longer one.
		if(answer.answer_tag_data!=null&&answer.answer_tag_data.answer_tag_count>0
				&&answer.answer_tag_data.answer_tag_list!=null
				&&answer.answer_tag_data.answer_tag_list.size()>0){
			holde.answerQuestionLayout.setVisibility(View.VISIBLE);
			holde.answerQuestionTwoTv.setVisibility(View.GONE);
			holde.answerQuestionThreeTv.setVisibility(View.GONE);
			for (int i = 0; i <answer.answer_tag_data.answer_tag_list.size() ; i++) {
				QuestionDetailBO.AnswerBO vo=answer.answer_tag_data.answer_tag_list.get(i);
				String prefix;
				// A follow-up written by the current user gets the ask prefix and any other gets
				// the reply prefix.
				if(vo.userId== currentUserId){
					prefix="追问：";
				}else{
					prefix="追答：";
				}
				// The prefix is colored #333333 and the rest #999999; with a 3-character prefix
				// and content "好", the spans cover [0,3) and [3,4).
				int prefixCount = prefix.length();
				String str = prefix + vo.content;
				int strCount=str.length();
				SpannableStringBuilder subStr = new SpannableStringBuilder(str);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
				subStr.setSpan(redSpan, 0, prefixCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#999999"));
				subStr.setSpan(graySpan, prefixCount, strCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Index 0 and 1 fill the first two lines, and the first index of 2 or more fills
				// the third and breaks, so at most three lines are bound.
				if (i == 0) {
					holde.answerQuestionOneTv.setText(subStr);
				} else if (i == 1) {
					holde.answerQuestionTwoTv.setVisibility(View.VISIBLE);
					holde.answerQuestionTwoTv.setText(subStr);
				} else if (i >= 2) {
					holde.answerQuestionThreeTv.setVisibility(View.VISIBLE);
					holde.answerQuestionThreeTv.setText(subStr);
					break;
				}
			}
			// Uses answer_tag_count rather than the list size; a count of 5 shows "查看其它2条追问追答",
			// and a count of 3 or less hides the line.
			if(answer.answer_tag_data.answer_tag_count>maxVisibleTags) {
				holde.answerQuestionOtherTv.setVisibility(View.VISIBLE);
				holde.answerQuestionOtherTv.setText("查看其它" + (answer.answer_tag_data.answer_tag_count - maxVisibleTags) + "条追问追答");
			}else{
				holde.answerQuestionOtherTv.setVisibility(View.GONE);
			}
		}else{
			holde.answerQuestionLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Rebuilds the level icon row: one 14dp ImageView per level, added in list order after
	 * clearing earlier icons.
	 */
	private void showLevels(List<LevelNameBO> levels,LinearLayout levelLayout){
		// On null levels it returns before clearing, so icons already in the layout stay.
		if(levels==null||levelLayout==null)
		    return;
		
		if (levelLayout.getChildCount() > 0) {
			levelLayout.removeAllViews();
		}
		for (LevelNameBO level : levels) {
			final ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(context, 14),
					DensityUtil.dipToPx(context, 14));
			// Level "1", "2" and "3" map to star, moon and sun; any other value adds an image view
			// with no background.
			if(level.level.equals("1")){
				imageView.setBackgroundResource(R.drawable.star);
			}else if(level.level.equals("2")){
				imageView.setBackgroundResource(R.drawable.moon);
			}else if(level.level.equals("3")){
				imageView.setBackgroundResource(R.drawable.sun);
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(params);
			levelLayout.addView(imageView);
		}
	}

	/**
	 * 采纳问题为最佳答案
	 */
	private void adoptAnswer(final QuestionDetailBO.AnswerBO answerBO) {
		// The loading dialog is shown and later dismissed only when the context is a
		// ZhiPutianDetailActivityNew.
		if (context instanceof ZhiPutianDetailActivityNew) {
			((ZhiPutianDetailActivityNew) context).showLoadingDialog();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("answerId", answerBO.answerId);
		ServiceInterface service = ServiceInterface.adoptAnswer;
		// The params map with answerId is encoded by RequestEncoder, and the reply is decoded with
		// it before JSON parsing.
		ApiClient.postAsync(RequestEncoder.encode(service, params), service, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (context instanceof ZhiPutianDetailActivityNew) {
					((ZhiPutianDetailActivityNew) context).dismissLoadingDialog();
				}
				super.onSuccess(response);
				if (!TextUtils.isEmpty(response)) {
					response = RequestEncoder.decode(response);
				}
				ResultBO baseBO = ApiHelper.fromJson(response,
						ResultBO.class);
				if (baseBO != null) {
					// Result 1 marks the answer accepted locally, hides accept buttons on every
					// row by clearing canAccept, redraws, and sets App.answerAccepted; result 0
					// shows the server message, and result -10 shows it and opens the login
					// screen.
					if (baseBO.getResultId() == 1) {
						answerBO.isAccept=1;
						canAccept=false;
						notifyDataSetChanged();
						App.answerAccepted=true;
						UiUtils.showMessage(context, "采纳成功");
					} else if (baseBO.getResultId() == 0) {
						UiUtils.showMessage(context, baseBO.getResultMsg());
					} else if (baseBO.getResultId() == -10) {
						UiUtils.showMessage(context, baseBO.getResultMsg());
						Intent loginIntent = new Intent(context,
								Login.class);
						UiUtils.startIntent((Activity)context, loginIntent);
					}
				} else {
					UiUtils.showMessage(context,
							"网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (context instanceof ZhiPutianDetailActivityNew) {
					((ZhiPutianDetailActivityNew) context).dismissLoadingDialog();
				}
				UiUtils.showMessage(context,
						"网络刚才在开小差，检查后再试吧");
			}
		});
	}

	/**
	 * Caches the row's views once per inflated layout so getView can rebind without lookups.
	 */
	static class AnswerViewHolder{
		public CircularImage header;
		public ImageView crownIv;
		public TextView userNameTv;
		public LinearLayout levelLayout;
		public TextView contentTv;
		public TextView continueAskTv;
		public TextView answerTimeTv;
		public ImageView stateIv;
		public TextView addExpTv;
		public TextView userFloorTv;
		public View goodLayout;
		public  ThumbsUpCountView thumbsUpView;
		public TextView goodCountTv;
		public TextView acceptTv;//采纳文本
		public ImageView medalIv;//勋章
		public LinearLayout answerQuestionLayout;
		public TextView answerQuestionOneTv;
		public TextView answerQuestionTwoTv;
		public TextView answerQuestionThreeTv;
		public TextView answerQuestionOtherTv;
	}
}
