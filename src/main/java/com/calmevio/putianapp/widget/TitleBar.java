package com.calmevio.putianapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;

/**
 * The screens' title bar: a back button on the left, the title in the middle and up to two
 * icon buttons on the right. The children carry the ids the screens' click handlers test
 * (left_titlebar_layout, center_titlebar_tv, right_titlebar_layout).
 */
public class TitleBar extends RelativeLayout {

	private TextView leftView;
	private TextView titleView;
	public ImageView rightButton;
	private ImageView secondRightView;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int height = dp(48);
		setMinimumHeight(height);
		setBackgroundColor(getResources().getColor(R.color.widget_titlebar_bg));

		leftView = new TextView(context);
		leftView.setId(R.id.left_titlebar_layout);
		leftView.setText(R.string.widget_back);
		leftView.setTextColor(Color.WHITE);
		leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		leftView.setGravity(Gravity.CENTER);
		leftView.setPadding(dp(12), 0, dp(12), 0);
		leftView.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(leftView, lp);

		titleView = new TextView(context);
		titleView.setId(R.id.center_titlebar_tv);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);

		rightButton = new ImageView(context);
		rightButton.setId(R.id.right_titlebar_layout);
		rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightButton.setPadding(dp(12), dp(12), dp(12), dp(12));
		rightButton.setVisibility(View.GONE);
		lp = new LayoutParams(height, height);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(rightButton, lp);

		secondRightView = new ImageView(context);
		secondRightView.setId(View.generateViewId());
		secondRightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		secondRightView.setPadding(dp(12), dp(12), dp(12), dp(12));
		secondRightView.setVisibility(View.GONE);
		lp = new LayoutParams(height, height);
		lp.addRule(LEFT_OF, rightButton.getId());
		lp.addRule(CENTER_VERTICAL);
		addView(secondRightView, lp);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Shows the title. */
	public void setTitle(String title, Activity activity) {
		titleView.setText(title);
	}

	/** Shows the back button; tapping it closes the activity. */
	public void setBackButton(final Activity activity) {
		setBackListener(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/** Shows the back button with the caller's own click handling. */
	public void setBackListener(Activity activity, OnClickListener listener) {
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(listener);
	}

	/** Shows the right button with the default icon. */
	public void setRightButton(Activity activity, OnClickListener listener) {
		setRightButton(activity, listener, R.drawable.widget_titlebar_right);
	}

	/** Shows the right button with the given icon. */
	public void setRightButton(Activity activity, OnClickListener listener, int iconRes) {
		rightButton.setImageResource(iconRes);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(listener);
	}

	/** Shows a second icon button left of the right button. */
	public void setSecondRightIcon(Activity activity, OnClickListener listener, int iconRes) {
		secondRightView.setImageResource(iconRes);
		secondRightView.setVisibility(View.VISIBLE);
		secondRightView.setOnClickListener(listener);
	}
}
