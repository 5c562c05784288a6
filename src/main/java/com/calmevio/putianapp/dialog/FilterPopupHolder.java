/*
 * A top-anchored dialog offering three choices, each routed to a PopupClickListener. onCreateView
 * inflates dialog_post_popup and stores its four layouts. setUiBeforShow then makes this dialog
 * their click listener, so it relies on onCreateView having run first. Any click, including one on
 * the surrounding content area, closes the dialog.
 */
package com.calmevio.putianapp.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.flyco.dialog.widget.base.TopBaseDialog;
import com.calmevio.putianapp.R;

public class FilterPopupHolder extends TopBaseDialog<FilterPopupHolder> implements OnClickListener {

	private LinearLayout contentLayout;
	private LinearLayout imageTextLayout;
	private LinearLayout videoLayout;
	private LinearLayout questionAnswerLayout;

	/**
	 * Optional; when it is null, clicks still dismiss the dialog but call nothing.
	 */
	private PopupClickListener listener;

	public FilterPopupHolder(Context context) {
		super(context);
	}

	@Override
	public View onCreateView() {
		View view = View.inflate(mContext, R.layout.dialog_post_popup, null);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		imageTextLayout = (LinearLayout) view
				.findViewById(R.id.post_imagetxt_layout);
		videoLayout = (LinearLayout) view
				.findViewById(R.id.post_video_layout);
		questionAnswerLayout = (LinearLayout) view
				.findViewById(R.id.post_questionanswer_layout);
		return view;

	}

	@Override
	public void setUiBeforShow() {
		contentLayout.setOnClickListener(this);
		imageTextLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		questionAnswerLayout.setOnClickListener(this);
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public FilterPopupHolder setListener(PopupClickListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onClick(View view) {
		// content_layout has no case, so a tap there only dismisses the dialog.
		switch (view.getId()) {
		case R.id.post_imagetxt_layout:
			if (listener != null) {
				listener.onImageTextClick();
			}
			break;
		case R.id.post_video_layout:
			if (listener != null) {
				listener.onVideoClick();
			}
			break;
		case R.id.post_questionanswer_layout:
			if (listener != null) {
				listener.onQuestionAnswerClick();
			}
			break;
		}
		// Runs after every branch, so the dialog closes whether or not a listener was set.
		dismiss();
	}

	/**
	 * One callback for each of the three choices.
	 */
	public interface PopupClickListener {
		void onImageTextClick();

		void onVideoClick();

		void onQuestionAnswerClick();
	}
}
