// Stand-in for SwipeMenuListView (not served): a ListView where a horizontal swipe on a row (towards the
// left for direction 1, the right for -1) opens that row's menu beside it; tapping a menu item calls the
// OnMenuItemClickListener, and the menu closes unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private int swipeDirection = 1;
	private PopupWindow openMenu;
	private final GestureDetector detector;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only a fling opens or closes a menu here, and the menu is a PopupWindow laid over the
		// row; the library instead wraps each row in a layout that slides open with the finger
		// while it is dragged.
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
				if (down == null || Math.abs(vx) <= Math.abs(vy)) {
					return false;
				}
				int position = pointToPosition((int) down.getX(), (int) down.getY());
				if (position == INVALID_POSITION || position >= getCount() - getFooterViewsCount()) {
					return false;
				}
				if (vx * swipeDirection < 0) {
					openMenu(position - getHeaderViewsCount());
				} else {
					closeMenu();
				}
				return true;
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.menuCreator = creator;
	}

	public void setSwipeDirection(int direction) {
		this.swipeDirection = direction;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (detector.onTouchEvent(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu(final int position) {
		closeMenu();
		if (menuCreator == null || position < 0) {
			return;
		}
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		final SwipeMenu menu = new SwipeMenu();
		// The creator runs again on every open here, whereas the library builds a row's menu once,
		// when its adapter first makes that row's view.
		menuCreator.create(menu);
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		int total = 0;
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			button.setTextColor(item.titleColor);
			button.setBackground(item.background);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = menuItemClickListener != null
							&& menuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			bar.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			total += item.width;
		}
		openMenu = new PopupWindow(bar, total, row.getHeight(), false);
		openMenu.setOutsideTouchable(true);
		int x = swipeDirection > 0 ? row.getWidth() - total : 0;
		openMenu.showAsDropDown(row, x, -row.getHeight());
	}

	private void closeMenu() {
		if (openMenu != null) {
			openMenu.dismiss();
			openMenu = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		closeMenu();
		super.onDetachedFromWindow();
	}
}
