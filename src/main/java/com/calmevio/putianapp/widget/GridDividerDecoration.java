/*
 * Reserves a band the size of the divider on each cell's right and bottom, then paints the
 * drawable into those bands behind the cells. The size is the larger of the drawable's intrinsic
 * width and height, or 0 when no drawable was loaded.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the given divider drawable right of and below every cell of a grid. */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;

	public GridDividerDecoration(Context context, int drawableRes) {
		divider = ContextCompat.getDrawable(context, drawableRes);
	}

	private int size() {
		// A drawable with no intrinsic size reports -1, and the outer max turns that into 0, so no
		// room is reserved and nothing is drawn.
		return divider == null ? 0 : Math.max(0, Math.max(divider.getIntrinsicWidth(), divider.getIntrinsicHeight()));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int size = size();
		outRect.set(0, 0, size, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int size = size();
		if (size == 0) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The bottom band runs to right + size, so it also fills the corner square where the
			// right band ends.
			divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size);
			divider.draw(c);
			divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
			divider.draw(c);
		}
	}
}
