// Part of the FlycoTabLayout stand-in (not served): the row of tab titles shared by CommonTabLayout
// and SlidingTabLayout; the current tab is coloured and underlined.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.List;

class TabStrip extends LinearLayout {

	/**
	 * Colours, text size and indicator are fixed here; FlycoTabLayout reads them from XML
	 * attributes.
	 */
	static final int COLOR_SELECTED = 0xFF208BDD;
	static final int COLOR_UNSELECTED = 0xFF666666;

	interface Host {
		/** Makes position current (and moves the pager when there is one). */
		void selectFromTap(int position);
	}

	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private int current;
	private OnTabSelectListener listener;
	private final Host host;

	TabStrip(Context context, Host host) {
		super(context);
		this.host = host;
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		indicatorPaint.setColor(COLOR_SELECTED);
		indicatorHeight = dp(2);
	}

	int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	void setListener(OnTabSelectListener listener) {
		this.listener = listener;
	}

	/** Rebuilds the tabs; icons are drawn above the title when given (0 = none). */
	void setTabs(List<String> titles, List<int[]> icons, boolean fill) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(dp(10), 0, dp(10), 0);
			if (icons != null) {
				tab.setTag(icons.get(i));
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == current) {
						if (listener != null) {
							listener.onTabReselect(position);
						}
					} else {
						host.selectFromTap(position);
						if (listener != null) {
							listener.onTabSelect(position);
						}
					}
				}
			});
			LayoutParams lp = fill ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addView(tab, lp);
		}
		if (current >= titles.size()) {
			current = 0;
		}
		update();
	}

	int getCurrent() {
		return current;
	}

	void setCurrent(int position) {
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		current = position;
		update();
	}

	TextView getTitleView(int position) {
		return (TextView) getChildAt(position);
	}

	private void update() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == current;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
			Object icons = tab.getTag();
			if (icons instanceof int[]) {
				int res = ((int[]) icons)[selected ? 0 : 1];
				tab.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = getChildAt(current);
		if (tab != null) {
			canvas.drawRect(tab.getLeft() + dp(10), getHeight() - indicatorHeight, tab.getRight() - dp(10),
					getHeight(), indicatorPaint);
		}
	}
}
