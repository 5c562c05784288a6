/*
 * Builds the tab in code: the icon and the name stacked and centred, with a red rounded badge laid
 * over the top. setSelected passes the state down to the icon and the name, so their selector
 * drawables can react, and it sets the name colour directly. getTag and getClx return null until
 * init has been called. The fragment is only stored here.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the main screen's bottom bar: icon, name and an unread-count badge. It also
 * remembers which fragment class it shows and the fragment once made; its tag (the class
 * name) names that fragment in the FragmentManager.
 */
public class NavigationButton extends FrameLayout {

	private final ImageView iconView;
	private final TextView nameView;
	private final TextView badgeView;
	private Class<?> clx;
	private String tag;
	private Fragment fragment;
	private int msgCount;

	public NavigationButton(Context context) {
		this(context, null);
	}

	public NavigationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		iconView = new ImageView(context);
		int size = dp(24);
		column.addView(iconView, new LinearLayout.LayoutParams(size, size));
		nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		nameView.setGravity(Gravity.CENTER);
		column.addView(nameView);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		badgeView = new TextView(context);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setMinWidth(dp(16));
		badgeView.setPadding(dp(3), 0, dp(3), 0);
		GradientDrawable dot = new GradientDrawable();
		dot.setColor(Color.RED);
		// A corner radius of half the 16 dp height, together with the 16 dp minimum width, makes
		// single digits a circle and longer counts a pill.
		dot.setCornerRadius(dp(8));
		badgeView.setBackground(dot);
		badgeView.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Centred horizontally and then moved 18 dp right, which is past the 24 dp icon's
		// half-width of 12 dp, so the badge sits off the icon's right side.
		lp.leftMargin = dp(18);
		addView(badgeView, lp);
		// Applies the unselected grey at creation, because setSelected may never be called.
		updateColors();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Sets the icon, the name and the fragment class this tab shows. */
	public void init(int iconRes, int nameRes, Class<?> clx) {
		iconView.setImageResource(iconRes);
		nameView.setText(nameRes);
		this.clx = clx;
		// The tag is the full class name, and getTag is overridden to return this string rather
		// than the ordinary View tag.
		this.tag = clx.getName();
	}

	public Class<?> getClx() {
		return clx;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		iconView.setSelected(selected);
		nameView.setSelected(selected);
		updateColors();
	}

	private void updateColors() {
		nameView.setTextColor(isSelected() ? 0xFFE53935 : 0xFF666666);
	}

	/** Shows the unread count on the badge ("99+" above 99); 0 or less hides it. */
	public void setMsgCount(int count) {
		// The raw count is kept even above 99 or below 1; only the badge text is capped, so 150
		// shows "99+" while getMsgCount returns 150.
		this.msgCount = count;
		if (count > 0) {
			badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	public int getMsgCount() {
		return msgCount;
	}
}
