/*
 * Shows a list of page views in an endless loop. The adapter reports a huge count and maps every
 * position to a page with a modulo, and setup starts the pager far from position 0 so the user can
 * also swipe backwards. A Runnable posted on the view advances one position every interval
 * milliseconds and posts itself again. Touches and detaching remove it. Each selection recolours
 * one inflated dot per page, and setupWithAds also routes a tap on a page to the ad at the same
 * index. Calling setup again replaces the adapter, the dots and the page listener.
 */
package com.calmevio.putianapp.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.model.AdBO;

import java.util.List;

/**
 * A banner pager: shows the given views in a loop, flips to the next one every interval,
 * pauses while touched, and keeps a row of dots (one inflated dot layout per page) on the
 * current page. With an ad list a tap on a page opens that ad.
 */
public class MyImgScroll extends ViewPager {

	private List<View> pages;
	private List<AdBO> adList;
	private Activity activity;
	private LinearLayout dotLayout;
	private int dotViewId;
	private int focusRes;
	private int blurRes;
	private int interval;
	private int adId;

	/**
	 * Advances only with two or more pages; with one page the adapter count is 1, so the loop
	 * stops posting itself. Because it re-posts itself, a single removeCallbacks is enough to stop
	 * it.
	 */
	private final Runnable flip = new Runnable() {
		@Override
		public void run() {
			if (pages != null && pages.size() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
				postDelayed(this, interval);
			}
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getAdId() {
		return adId;
	}

	/**
	 * dotLayoutRes is inflated once per page into dotLayout. dotViewId names the view inside each
	 * inflated dot whose background switches between focusRes and blurRes.
	 */
	public void setup(Activity activity, List<View> pages, int interval, LinearLayout dotLayout, int dotLayoutRes,
			int dotViewId, int focusRes, int blurRes, int adId) {
		this.activity = activity;
		this.pages = pages;
		this.interval = interval;
		this.dotLayout = dotLayout;
		this.dotViewId = dotViewId;
		this.focusRes = focusRes;
		this.blurRes = blurRes;
		this.adId = adId;
		if (dotLayout != null) {
			// Clears old dots so that a repeated setup does not add a second row.
			dotLayout.removeAllViews();
			for (int i = 0; i < pages.size(); i++) {
				dotLayout.addView(LayoutInflater.from(activity).inflate(dotLayoutRes, dotLayout, false));
			}
		}
		final LoopAdapter adapter = new LoopAdapter();
		setAdapter(adapter);
		// Drops earlier listeners so that repeated setups do not stack page listeners.
		clearOnPageChangeListeners();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// While dragging, this moves the page views into the frames of the two positions
				// in sight. With pages A and B shown at 200 (A), both 199 and 201 map to B, and B
				// can have only one parent, so it follows whichever neighbour is being revealed.
				adapter.show(position);
				adapter.show(position + 1);
			}

			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
		// Starts at a multiple of the page count, so the first page is shown with room to swipe
		// back. For example, 3 pages start at 300, and 300 % 3 = 0. With one page the count is 1,
		// and ViewPager clamps 100 to item 0.
		int start = pages.isEmpty() ? 0 : pages.size() * 100;
		setCurrentItem(start, false);
		// Marks the dot of the starting page directly; for example, start 300 with 3 pages lights
		// dot 300 % 3 = 0.
		updateDots(start);
		startTimer();
	}

	/** As setup, and a tap on a page opens its ad from the list. */
	public void setupWithAds(Activity activity, List<View> pages, int interval, LinearLayout dotLayout,
			int dotLayoutRes, int dotViewId, int focusRes, int blurRes, int adId, List<AdBO> adList) {
		this.adList = adList;
		setup(activity, pages, interval, dotLayout, dotLayoutRes, dotViewId, focusRes, blurRes, adId);
	}

	private void updateDots(int position) {
		if (dotLayout == null || pages == null || pages.isEmpty()) {
			return;
		}
		// Maps the looping position back to a page index; for example, position 301 with 3 pages
		// lights dot 1.
		int current = position % pages.size();
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			// Dots without a view of dotViewId are skipped rather than failing.
			View dot = dotLayout.getChildAt(i).findViewById(dotViewId);
			if (dot != null) {
				dot.setBackgroundResource(i == current ? focusRes : blurRes);
			}
		}
	}

	public void startTimer() {
		// Removes any pending flip first, so calling startTimer twice does not queue two flips and
		// double the speed.
		removeCallbacks(flip);
		// An interval of 0 or less turns auto-flipping off.
		if (interval > 0) {
			postDelayed(flip, interval);
		}
	}

	public void stopTimer() {
		removeCallbacks(flip);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pauses on touch-down and resumes on release or cancel; the event is still passed on to
		// the pager for swiping.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopTimer();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startTimer();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the posted flip so that a detached pager stops advancing.
		stopTimer();
		super.onDetachedFromWindow();
	}

	/**
	 * Each live position gets a frame of its own. With two pages the positions on either side of the
	 * current one need the same page view; it sits in the frame of the one in sight.
	 */
	private class LoopAdapter extends PagerAdapter {
		private final SparseArray<FrameLayout> frames = new SparseArray<FrameLayout>();

		@Override
		public int getCount() {
			if (pages == null || pages.isEmpty()) {
				return 0;
			}
			// Integer.MAX_VALUE / 2 positions make the loop effectively endless; a single page
			// gets a count of 1, so it cannot be swiped.
			return pages.size() == 1 ? 1 : Integer.MAX_VALUE / 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The index is captured for the click listener, so the ad list must be in the same
			// order as the pages.
			final int index = position % pages.size();
			View page = pages.get(index);
			if (adList != null) {
				page.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AdRouter.route(index, adList, activity);
					}
				});
			}
			// Each position gets a fresh wrapper frame; the page view itself is moved into it by
			// show.
			FrameLayout frame = new FrameLayout(container.getContext());
			frames.put(position, frame);
			container.addView(frame);
			show(position);
			return frame;
		}

		void show(int position) {
			FrameLayout frame = frames.get(position);
			View page = frame == null ? null : pages.get(position % pages.size());
			// A view can have only one parent, so it is removed from its previous frame before
			// being added; adding it while still attached would throw.
			if (page != null && page.getParent() != frame) {
				if (page.getParent() instanceof ViewGroup) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				frame.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the frame is dropped; a page view left inside it stays there until show moves
			// it into a live frame.
			frames.remove(position);
			container.removeView((View) object);
		}
	}
}
