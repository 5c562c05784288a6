/*
 * Draws separators between RecyclerView items laid out by a LinearLayoutManager, using the theme's
 * listDivider drawable. getItemOffsets reserves a gap of dividerHeight pixels after each item.
 * onDraw then paints the drawable into that gap beneath the item views, as horizontal lines for a
 * vertical list and vertical bars for a horizontal one. The orientation is fixed at construction
 * and both hooks branch on it, so the reserved gap and the painted area line up.
 */
package com.caltezo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Desc: 自定义分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {


    /**
     * Theme attribute read by both constructors; index 0 of the styled array is listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Null when the theme defines no listDivider; the gap is then still reserved but nothing is
     * painted.
     */
    private Drawable divider;

    private int orientation;

    /**
     * Thickness in pixels of both the reserved gap and the painted divider; it stays 1 unless the
     * three-argument constructor sets it. The drawable is stretched to this thickness whatever its
     * intrinsic size.
     */
    private int dividerHeight = 1;

    /**
     * @param orientation LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL
     */
    public DividerDecoration(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected before any field
        // is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL");
        }
        this.orientation = orientation;
        // The attribute resolves against the context's theme; after recycle the array goes back to
        // the pool and must not be read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * @param orientation    LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL
     * @param dividerHeight  divider 的 height
     */
    public DividerDecoration(Context context, int orientation, int dividerHeight) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL");
        }
        this.dividerHeight = dividerHeight;
        this.orientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets dividerHeight of space below it in a vertical list, or to its right in a
        // horizontal list, and none on any other side.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws lines under each child; the other orientation draws bars at each child's
        // right edge.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }

    /**
     * Paints a line below each attached child, spanning the parent's width minus left and right
     * padding. Example: a child bottom of 200 with bottomMargin 8 and dividerHeight 2 gives bounds
     * from top 208 to bottom 210. The last attached child is skipped, and since getChildCount
     * counts only laid-out children this is the last one on screen, not necessarily the last
     * adapter item.
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            if (i != childCount - 1 && divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Paints a bar just past each child's right edge plus rightMargin, for every attached child
     * including the last, spanning the parent's height minus top and bottom padding.
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

}
