// Stand-in for com.flyco.tablayout.SlidingTabLayout (FlycoTabLayout, not served): a scrollable row
// of tabs titled from a ViewPager's adapter; tabs and pages follow each other, and taps are
// reported to the OnTabSelectListener.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView implements TabStrip.Host {

	private final TabStrip strip;
	private ViewPager viewPager;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	/**
	 * XML style attributes are ignored here, unlike the library, which reads the indicator, text
	 * and tab sizing from them.
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		strip = new TabStrip(context, this);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager vp) {
		if (vp == null || vp.getAdapter() == null) {
			throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
		}
		viewPager = vp;
		viewPager.removeOnPageChangeListener(pageListener);
		viewPager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** Re-reads the titles from the pager's adapter. */
	public void notifyDataSetChanged() {
		PagerAdapter adapter = viewPager.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence t = adapter.getPageTitle(i);
			titles.add(t == null ? "" : t.toString());
		}
		strip.setTabs(titles, null, false);
		strip.setCurrent(viewPager.getCurrentItem());
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		strip.setListener(listener);
	}

	public void setCurrentTab(int currentTab) {
		if (viewPager != null && viewPager.getCurrentItem() != currentTab) {
			viewPager.setCurrentItem(currentTab);
		}
		strip.setCurrent(currentTab);
		scrollToTab(currentTab);
	}

	public int getCurrentTab() {
		return strip.getCurrent();
	}

	public int getTabCount() {
		return strip.getChildCount();
	}

	@Override
	public void selectFromTap(int position) {
		setCurrentTab(position);
	}

	private void scrollToTab(int position) {
		View tab = strip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}

	/**
	 * Only a page selection moves the tab and the scroll here; the library also follows
	 * onPageScrolled, so its indicator slides with a partly dragged page.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			strip.setCurrent(position);
			scrollToTab(position);
		}
	};
}
