/*
 * Builds a title bar in code from three TextView buttons and a title, laid out in a
 * RelativeLayout. The left button is pinned left, the close button sits to its right, the title is
 * centred and the right button is pinned right. setActionType decides whether the left and right
 * buttons are visible. The other setters pass texts, colors, padding, an icon and click listeners
 * straight to the matching view.
 */
package com.caltezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the newer screens: a left (back) button, a close button beside it, the
 * title in the middle and a right button that shows a text or an icon, as the ActionType
 * says.
 */
public class TitleBarLayout extends RelativeLayout {

	/** Which side buttons show. */
	public enum ActionType {
		/**
		 * LEFT_IMG shows only the left button, both RIGHT variants also show the right button, and
		 * NONE hides both. The text or icon itself comes from setRightTextString or
		 * setRightDrawable.
		 */
		LEFT_IMG, LEFT_IMG_RIGHT_TXT, LEFT_IMG_RIGHT_IMG, NONE
	}

	private final TextView leftView;
	private final TextView closeView;
	private final TextView titleView;
	private final TextView rightView;
	/**
	 * Matches the constructor's starting visibilities: left button visible, right button gone.
	 */
	private ActionType actionType = ActionType.LEFT_IMG;

	public TitleBarLayout(Context context) {
		this(context, null);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		int height = dp(48);
		setMinimumHeight(height);

		leftView = makeButton(context, "返回");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(leftView, lp);

		closeView = makeButton(context, "关闭");
		closeView.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The RIGHT_OF rule refers to leftView by the id that makeButton generated; without an id
		// the rule could not find its anchor.
		lp.addRule(RIGHT_OF, leftView.getId());
		addView(closeView, lp);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Centred in the whole bar, whatever the widths of the buttons.
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);

		rightView = makeButton(context, "");
		rightView.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightView, lp);
	}

	private TextView makeButton(Context context, String text) {
		TextView view = new TextView(context);
		// A unique generated id, so that layout rules such as RIGHT_OF can refer to this view.
		view.setId(View.generateViewId());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setGravity(Gravity.CENTER);
		view.setPadding(dp(12), 0, dp(12), 0);
		return view;
	}

	private int dp(int value) {
		// Converts dp to pixels with the screen density and truncates; for example, 12dp at
		// density 2.0 gives 24px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setActionType(ActionType type) {
		this.actionType = type;
		leftView.setVisibility(type == ActionType.NONE ? View.GONE : View.VISIBLE);
		// LEFT_IMG_RIGHT_TXT and LEFT_IMG_RIGHT_IMG have the same effect on visibility here.
		rightView.setVisibility(type == ActionType.LEFT_IMG_RIGHT_TXT || type == ActionType.LEFT_IMG_RIGHT_IMG
				? View.VISIBLE : View.GONE);
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setTitleTxt(String title) {
		titleView.setText(title);
	}

	public void setRightTextString(String text) {
		rightView.setText(text);
	}

	/** Shows an icon as the right button. */
	public void setRightDrawable(int drawableRes) {
		// Clears the text so only the icon shows; the drawable goes in the left compound slot.
		rightView.setText("");
		rightView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
	}

	public void setRightPadding(int left, int top, int right, int bottom) {
		rightView.setPadding(left, top, right, bottom);
	}

	public void setLeftSideTxtColor(int colorRes) {
		// colorRes is a color resource id that is resolved here, not a color value; the title and
		// right-side setters take ids the same way.
		leftView.setTextColor(getResources().getColor(colorRes));
		closeView.setTextColor(getResources().getColor(colorRes));
	}

	public void setTitleTxtColor(int colorRes) {
		titleView.setTextColor(getResources().getColor(colorRes));
	}

	public void setRightSideTxtColor(int colorRes) {
		rightView.setTextColor(getResources().getColor(colorRes));
	}

	public void setOnLeftClickListener(OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setOnCloseRClickListener(OnClickListener listener) {
		closeView.setOnClickListener(listener);
	}

	public void setOnRightClickListener(OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}

}
