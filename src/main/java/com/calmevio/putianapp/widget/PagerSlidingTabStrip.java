/*
 * Holds the tabs in a horizontal row inside the scroll view and draws a 2 dp red underline itself,
 * which is why setWillNotDraw(false) is needed. setViewPager builds the tabs at once from the
 * pager's adapter, so there are no tabs if the adapter is not set yet. Page-scroll callbacks slide
 * the underline between tabs; page selection recolours the tabs and scrolls the strip. When the
 * adapter's pages change, notifyDataSetChanged must be called again, because the tabs are not
 * rebuilt otherwise.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page, named by the adapter's page titles.
 * Tapping a tab shows its page; the selected tab is underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	/**
	 * The page at the left of the pager's current scroll. currentOffset is the fraction, from 0 to
	 * 1, toward the next page; together they place the underline.
	 */
	private int currentPosition;
	private float currentOffset;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport, plus weight 1 on each tab, spreads the tabs across the full width when
		// they fit; when they don't fit, the row scrolls.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(0xFFE53935);
		tabPadding = dp(12);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTabPaddingLeftRight(int padding) {
		this.tabPadding = padding;
		// Also repads the tabs already built; later rebuilds read the stored tabPadding.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setPadding(padding, 0, padding, 0);
		}
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				currentOffset = 0;
				updateTabColors();
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Scrolls so the selected tab starts a third of the way in from the left,
					// leaving some earlier tabs in view.
					smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
				}
				invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Clearing first means a rebuild never duplicates tabs.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Reads the pager's current page, so the highlight is right without waiting for a page
		// event.
		currentPosition = pager.getCurrentItem();
		updateTabColors();
	}

	private void updateTabColors() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? 0xFFE53935 : 0xFF333333);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentOffset > 0) {
			// Interpolates between neighbours: halfway (offset 0.5) from a tab spanning 0–100 to
			// one spanning 100–250 gives an underline from 50 to 175.
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		int height = getHeight();
		// Drawn after super, so it sits on top of the tabs, along the bottom 2 dp of the strip.
		canvas.drawRect(left, height - dp(2), right, height, indicatorPaint);
	}
}
