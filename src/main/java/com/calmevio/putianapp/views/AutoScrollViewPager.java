/*
 * Shows a list of page views as an endless carousel that advances one page every three seconds,
 * keeping a row of indicator dots and an optional callback in step with the selected page. Once
 * there are two or more views, the adapter reports Integer.MAX_VALUE pages and maps each position
 * to a view by modulo, so the pager can keep moving forward. A java.util.Timer starts on
 * construction and again on attach, and stops on detach. Each step is posted to the UI thread
 * through the context, which must be an Activity. setData must run before any page is selected,
 * because the page listener reads the views and the indicator layout without null checks.
 */
package com.calmevio.putianapp.views;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager extends ViewPager {
	private List<View> pageViews;
	private LoopPagerAdapter adapter;
	private LinearLayout indicatorLayout;
	/**
	 * Index of the dot currently drawn as selected. It changes only when both the old dot and the
	 * new dot exist.
	 */
	private int lastPosition = 0;
	private int currentPosition = 0;
	private int selectedIndicatorRes, normalIndicatorRes;
	private Timer timer;
	private AutoScrollCallback callback;
	private boolean twoPicMode;
	private float downX, downY;
	/**
	 * 1 while the current gesture has not yet been judged vertical. It becomes 0 on the first move
	 * that is more vertical than horizontal and stays 0 for the rest of that gesture.
	 */
	private int touchState = 1;
	private Context context;

	public AutoScrollViewPager(Context context) {
		super(context);
		this.context = context;
		startAutoScroll();
		addPageChangeListener();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		startAutoScroll();
		addPageChangeListener();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// With zero or one page there is nothing to swipe, so the parent keeps its normal
			// interception.
			if (pageViews == null || pageViews.size() <= 1) {
				return super.dispatchTouchEvent(ev);
			}

			float x = ev.getX();
			float y = ev.getY();
			float offsetX;
			float offsetY;

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Claims the gesture at once, so an enclosing scrolling parent cannot take it
				// before its direction is known.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				touchState = 1;
				downX = x;
				downY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				// Only the first judging move counts: once touchState is 0, the parent stays free
				// for the rest of the gesture. Example: down at (100,100) and a move to (110,130)
				// give offsetX 10 < offsetY 30, so the parent may scroll. Equal offsets keep the
				// pager's claim.
				if (touchState == 1) {
					offsetX = Math.abs(x - downX);
					offsetY = Math.abs(y - downY);
					if (offsetX < offsetY) {
						touchState = 0;
						this.getParent().requestDisallowInterceptTouchEvent(
								false);
					} else {
						this.getParent().requestDisallowInterceptTouchEvent(
								true);
					}
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}

		return false;
	}

	public void setData(List<View> views, LinearLayout linearLayout,
			int selectedindicator, int indicator) {
		this.pageViews = views;
		this.indicatorLayout = linearLayout;
		this.selectedIndicatorRes = selectedindicator;
		this.normalIndicatorRes = indicator;
		adapter = null;
		// A new adapter on every call makes the pager rebuild its pages from the new list.
		this.adapter = new LoopPagerAdapter();
		this.setAdapter(adapter);
	}

	private class LoopPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero or one view gives the real count, so there is no looping. Two or more views
			// give Integer.MAX_VALUE, so forward paging never runs out.
			return pageViews.size() <= 1 ? pageViews.size() : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The same View object serves every position with the same index: with 3 views,
			// positions 1, 4 and 7 all use view 1. It is therefore detached from wherever it sits
			// before being added, and destroyItem leaves views attached for this reason.
			View view = pageViews.get(position % pageViews.size());
			// 防止加入已经存在的View
			if (((ViewPager) container).getChildCount() == pageViews.size()) {
				((ViewPager) container).removeView(view);
			}
			if (view != null && view.getParent() != null) {
				ViewPager parent = (ViewPager) view.getParent();
				parent.removeView(view);
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	// 开始轮播的方法，设置自动滚动的间隔时间
	private void startAutoScroll() {

		// The null check stops the constructor call and the later onAttachedToWindow call from
		// starting two timers. The first step comes after 3000 ms, then one every 3000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Timer threads may not touch views, so each step runs through the
							// Activity's runOnUiThread.
							setCurrentItem(getCurrentItem() + 1);
						}
					});
}
			}, 3000, 3000);// 设置延时及固定间隔时间
		}

	}

	// 停止自动滚动
	public void stopAutoScroll() {
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot be scheduled again, so clearing the field lets the next
			// startAutoScroll create a new one.
			timer = null;
		}
	}

	private void addPageChangeListener() {
		this.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// 判断第一个Indicator是否为空
				if (indicatorLayout.getChildAt(0) != null) {
					// Dot 0 is reset to normal on every selection, before the new dot is marked.
					indicatorLayout.getChildAt(0).setBackgroundResource(
							normalIndicatorRes);
				}
				// In two-picture mode the position is first reduced modulo 2, so 7 becomes 1.
				// Otherwise, with 4 views, position 7 maps to dot 3 on the next line.
				if (twoPicMode) {
					position = position % 2;
				}
				currentPosition = position % pageViews.size();
				View olddotview = indicatorLayout.getChildAt(lastPosition);
				View newdotview = indicatorLayout.getChildAt(currentPosition);
				// 判断olddotview与newdotview是否为空,以避免出现异常
				if (olddotview != null && newdotview != null) {
					olddotview.setBackgroundResource(normalIndicatorRes);
					newdotview.setBackgroundResource(selectedIndicatorRes);
					// Moved only when both dots were found, so a missing dot leaves the previous
					// one marked.
					lastPosition = currentPosition;
				}
				// The callback receives the wrapped index, not the raw pager position.
				if (callback != null) {
					callback.onPageChanged(currentPosition);
				}
			}
		});
	}

	public void setTwoPic(boolean flag) {
		this.twoPicMode = flag;
	}

	public void setAutoScrollViewCallBack(AutoScrollCallback callback) {
		this.callback = callback;
	}

	public interface AutoScrollCallback {
		public void onPageChanged(int currentPage);
	}

	@Override
	protected void onAttachedToWindow() {
		// Restarts the timer after a detach cancelled it. It does nothing when the timer is
		// already running.
		startAutoScroll();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

}
