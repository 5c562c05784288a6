/*
 * Shows a questionnaire dialog sized to 90% of the screen width and 70% of its height, and
 * displays itself from the constructor. It builds one inflated view per question, each with a
 * radio group of options, and records answers in the options' selected fields. Submit turns those
 * fields into "questionId-optionId" pairs. The pairs go to the caller's Handler as a Message with
 * what 1, but only when every question is answered. Views must be bound before the questions are
 * populated, and the constructor keeps that order.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LotteryStoreInfoBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查对话框
 */
public class QuestionDialog extends Dialog{
	private Context context;
	//对话框的标题文字
	private String title = "";
	private TextView titleView;
	/**
	 * This default list is replaced by the constructor argument, which may be null.
	 */
	private List<LotteryStoreInfoBO.StoreQuestionList> questions = new ArrayList<LotteryStoreInfoBO.StoreQuestionList>();
	private ScrollView questionScroll;
	private LinearLayout questionContainer;
	private Button submitButton, cancelButton;
	//调用者的Handler
	private Handler resultHandler;
	private QuestionAdapter questionAdapter;
	
	public QuestionDialog(Context context, String title, List<LotteryStoreInfoBO.StoreQuestionList> questionList, Handler handler) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.resultHandler = handler;
		this.title = title;
		this.questions = questionList;
		
		// Must run before bindViews, since the lookups search this layout.
		setContentView(R.layout.lottery_questions_layout);
		
		//对话框的宽高
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams windowAttribute = this.getWindow().getAttributes();
		// On a 1080 by 1920 display the dialog becomes 972 wide and 1344 high.
		int dialogWidth = (int)(display.getWidth() * 0.9);
		int dialogHeight = (int)(display.getHeight() * 0.7);
		
		windowAttribute.width = dialogWidth;
		windowAttribute.height = dialogHeight;
		this.getWindow().setAttributes(windowAttribute);
		
		bindViews();
		
		// Adds one view per question into questionContainer, which bindViews has just looked up.
		populateQuestions(questions);
		
		// Calls show here, so callers only construct the dialog.
		this.show();
	}
	
	/**
	 * 问卷调查问题列表绑定数据
	 * @param list
	 */
	private void populateQuestions(List<LotteryStoreInfoBO.StoreQuestionList> list) {
		// A null list adds no question views and leaves the title unset.
		if(list != null) {
			//预处理：清除所有选项的选中状态
			for(final LotteryStoreInfoBO.StoreQuestionList question_next : list) {
				// A question without an option list is skipped here, as in the rendering loop below.
				if(null == question_next.options) {
					continue;
				}
				for(LotteryStoreInfoBO.Option option : question_next.options) {
					option.selected = 0;
				}
			}
			
			for(final LotteryStoreInfoBO.StoreQuestionList question : list) {
				// Each question gets a fresh view, so no old options linger.
				View questionView = LayoutInflater.from(context).inflate(R.layout.lottery_question_item, null);
				TextView questionTitle = (TextView)questionView.findViewById(R.id.question_title);
				RadioGroup answerGroup = (RadioGroup)questionView.findViewById(R.id.answer_sheet_rg);
				
				questionTitle.setText(question.title);
				
				// A question with no options gets a title only. collectAnswers then returns an
				// empty string, which blocks submit.
				if(null != question.options && 0 != question.options.size()) {
					for(LotteryStoreInfoBO.Option option : question.options) {
						final RadioButton radioButton = new RadioButton(context);
						radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.lottery_radion_btn));
						radioButton.setText("     " + option.content);
						radioButton.setTag(option.option_id);
						radioButton.setGravity(Gravity.TOP);
						radioButton.setTextColor(Color.parseColor("#333333"));
						radioButton.setTextSize(18.67f);
						radioButton.setBackgroundResource(R.drawable.lottery_radio_bg);
						
						answerGroup.addView(radioButton);
						// Fetches the just-added button by its tag to style it. findViewWithTag
						// returns the first match, so a repeated option_id would restyle the
						// earlier button.
						RadioButton answer = (RadioButton)answerGroup.findViewWithTag(option.option_id);
						LinearLayout.LayoutParams raLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Margins and padding are raw pixels, not density-scaled.
						raLayoutParams.setMargins(0, 10, 0, 10);
						answer.setLayoutParams(raLayoutParams);
						answer.setPadding(15, 0, 10, 0);
						answer.postInvalidate();
					}
					
					answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
							int radioButtonTag = (Integer)radioButton.getTag();
							// Marks only the checked option as selected, so each question holds at
							// most one selection.
							for(LotteryStoreInfoBO.Option option : question.options) {
								if(option.option_id == radioButtonTag) {
									option.selected = 1;
								}else {
									option.selected = 0;
								}
							}
						}
						
					});
				}
				
				questionContainer.addView(questionView);
			}
			
			// An empty title leaves the layout's own text in place.
			if(!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}
	}

	private void bindViews() {
		titleView = (TextView)findViewById(R.id.question_title_tv);
		questionScroll = (ScrollView)findViewById(R.id.question_sv);
		questionContainer = (LinearLayout)findViewById(R.id.question_ll);
		submitButton = (Button)findViewById(R.id.submit_btn);
		cancelButton = (Button)findViewById(R.id.cancle_btn);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.submit_btn:
					//确定，将答案返回给调用者
				{
					Message message = new Message();
					// The caller's Handler is expected to recognise what 1 as submitted answers.
					message.what = 1;
					
					// An empty result means some question is unanswered or has no options, so the
					// dialog stays open and shows a hint.
					if(TextUtils.isEmpty(collectAnswers())) {
						UiUtils.showMessage(getContext(), "需全部回答才能提交哦");
					}else {
						// Recomputes the same string from the unchanged selections and passes it
						// as message.obj.
						message.obj = collectAnswers();
						resultHandler.sendMessage(message);
						dismiss();
					}
					}
					break;
				case R.id.cancle_btn:
					dismiss();
					break;
				default:
					break;
				}
			}
		};
		
		submitButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}
	
	/**
	 * 收集各个问题的答案，格式为“问题id-选项id”，以逗号分隔；有问题未回答时返回空串
	 * @return
	 */
	protected String collectAnswers() {
		// Builds the result by appending id, dash, selected option id and a comma for each
		// question. For example, question 5 with option 12 and question 6 with option 20 give
		// "5-12,6-20" after the final comma is removed.
		StringBuffer answer = new StringBuffer();
		if(null == questions) {
			return "";
		}
		for(LotteryStoreInfoBO.StoreQuestionList question : questions) {
			answer.append(question.question_id);
			answer.append("-");
			
			boolean isSelected = false;
			// A question without options can never be answered, so the whole result is empty.
			if(null == question.options) {
				return "";
			}
			// Appends every option marked 1. The radio listeners keep that to at most one per
			// question.
			for(LotteryStoreInfoBO.Option option : question.options) {
				if(option.selected == 1) {
					answer.append(option.option_id);
					isSelected = true;
				}
			}
			
			if(!isSelected) {
				
				return "";
			}
			
			answer.append(",");
		}
		// An empty question list also yields an empty string, which submit treats as unanswered.
		if(answer.length() == 0) {
			return "";
		}
		// Removes the trailing comma added after the last question.
		String selections = answer.substring(0, answer.length() - 1);
		return selections;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	};
}
