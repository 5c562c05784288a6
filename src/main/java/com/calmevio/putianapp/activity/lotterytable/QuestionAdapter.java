/*
 * Renders a questionnaire as list rows, each holding a question title and a radio group built from
 * that question's options. The chosen option is written back into the options' selected fields,
 * and that stored state is what restores the checks when a row is rebound. Rows are recycled
 * through a holder, so each bind clears the old buttons, rebuilds them and replaces the group's
 * listener.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LotteryStoreInfoBO;

import java.util.List;

public class QuestionAdapter extends BaseAdapter{
	private Context context;
	private List<LotteryStoreInfoBO.StoreQuestionList> questions;
	
	public QuestionAdapter(Context context, List<LotteryStoreInfoBO.StoreQuestionList> questions) {
		this.context = context;
		this.questions = questions;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the listener below reads this row's question, not whatever question the
		// recycled view showed before.
		final LotteryStoreInfoBO.StoreQuestionList question = questions.get(position);
		QuestionViewHolder questionHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_question_item, null);
			questionHolder = new QuestionViewHolder();
			questionHolder.titleView = (TextView)convertView.findViewById(R.id.question_title);
			questionHolder.optionGroup = (RadioGroup)convertView.findViewById(R.id.answer_sheet_rg);			
			convertView.setTag(questionHolder);
		}else {
			questionHolder = (QuestionViewHolder)convertView.getTag();
		}
		
		if(question != null) {
			for(int i = 0;i < questionHolder.optionGroup.getChildCount();i++) {
				RadioButton radio = (RadioButton)questionHolder.optionGroup.getChildAt(i);
			}
			//复用的视图中可能还有上一个问题的选项，先全部删除
			questionHolder.optionGroup.removeAllViews();
			
			// An empty title keeps the reused row's previous title text.
			if(!TextUtils.isEmpty(question.title)) {
				questionHolder.titleView.setText(question.title);
			}
			
			if(null != question.options && 0 != question.options.size()) {
				for(LotteryStoreInfoBO.Option option : question.options) {
					RadioButton radioButton = new RadioButton(context);
					// The leading spaces pad the text away from the custom button drawable.
					radioButton.setText("   " + option.content);
					// The option_id travels in the tag so the listener can map a checked button
					// back to its option.
					radioButton.setTag(option.option_id);
					radioButton.setTextColor(Color.parseColor("#333333"));
					radioButton.setTextSize(16.67f);
					radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.lottery_radion_btn));
					// Rebuilds the check from the model, so a scrolled-away row comes back with
					// its earlier answer.
					if(option.selected == 1) {
						radioButton.setChecked(true);
					}else {
						radioButton.setChecked(false);
					}
					questionHolder.optionGroup.addView(radioButton);
				}
				
				// Replaces the listener on each bind, because the same group is reused for other
				// questions.
				final QuestionViewHolder viewHolder = questionHolder;
				questionHolder.optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// When the group is cleared, checkedId is -1, which finds no button, so
						// nothing changes.
						RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
						
						if(radioButton != null) {
							// Unboxes the Integer tag set from option_id for the comparison below.
							int selectedOptionTag = (Integer)radioButton.getTag();
							// Index i pairs the i-th option with the i-th child, which holds
							// because buttons were added in list order.
							for(int i = 0;i < question.options.size();i++) {
								LotteryStoreInfoBO.Option o = question.options.get(i);
								if(o != null) {
									RadioButton rb = (RadioButton)viewHolder.optionGroup.getChildAt(i);
									if(o.option_id == selectedOptionTag) {
										if(rb != null) {
											rb.setChecked(true);
										}
										// Writes the choice into the model, so both rebinding and
										// later reads see exactly one selected option.
										o.selected = 1;
									}else {
										if(rb != null) {
											rb.setChecked(false);
										}
										o.selected = 0;
									}
								}
							}
						}
					}
				});
			}
		}
		return convertView;
	}
	
	static class QuestionViewHolder {
		public TextView titleView;
		public RadioGroup optionGroup;
	}
}
