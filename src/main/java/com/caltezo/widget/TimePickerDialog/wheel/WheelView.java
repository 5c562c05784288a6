/*
 * Draws a vertical wheel of text items from a NumericWheelAdapter, with the current item in the
 * middle row between two divider lines. Finger moves pass pixel deltas to scrollItems. That method
 * adds them to offset and steps currentItem by one each time offset passes half a row, telling the
 * listeners at every step. On release, a fast fling drives the Scroller, and computeScroll feeds
 * its positions back through scrollItems. A slow release, or the end of a fling, starts justify,
 * which animates offset back to zero. A wheel that is not cyclic clamps offset at its first and
 * last item and stops the scroller there.
 */
package com.caltezo.widget.TimePickerDialog.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.caltezo.widget.TimePickerDialog.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. Dragging or flinging scrolls it, and it settles on the item in
 * the middle row, which is the current item. Every change of the current item is told to the
 * changing listeners. A cyclic wheel goes round past its last item; otherwise it stops at the ends.
 */
public class WheelView extends View {

    /**
     * Rows counted for the preferred height; onDraw draws one more row above and below these
     * (seven in all) so that partly scrolled rows show at the edges.
     */
    private static final int VISIBLE_ITEMS = 5;

    private NumericWheelAdapter adapter;
    /**
     * Index into the adapter, kept in 0..count-1 while there are items; it stays 0 with no
     * adapter.
     */
    private int currentItem;
    private boolean cyclic;
    /** Pixels the items are scrolled past the current item (positive: toward the next items). */
    private int offset;

    /**
     * notifyChanged loops over a copy of this list, so a listener may add or remove listeners from
     * inside its callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Drives both flings and justify animations. Its positions start at 0 and are read in
     * computeScroll as deltas from lastScrollerY.
     */
    private final Scroller scroller;
    /**
     * Non-null only from the first touch event until ACTION_UP or ACTION_CANCEL. computeScroll
     * uses a null here to know that no finger is down.
     */
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private float lastY;
    /**
     * The scroller's Y at the previous computeScroll. It is reset to 0 whenever a fling or justify
     * starts from 0, so the first delta is measured from that start.
     */
    private int lastScrollerY;
    private final int itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // For example, density 2 gives 72px rows and a preferred height of 360px plus padding.
        itemHeight = (int) (36 * density);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        // At least 1px, so the lines still show at densities below 1.
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /** Shows new items; a current item past the new end moves to the last item (unannounced). */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // For example, current item 30 with a new adapter of 28 items moves to 27, and an empty
        // adapter gives 0; listeners are not told.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        invalidate();
    }

    public NumericWheelAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item (wrapped round on a cyclic wheel, else ignored when out of
     * range). The wheel jumps there; animated only stops a running scroll first.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // For example, with count 12, index -1 becomes ((-1 % 12) + 12) % 12 = 11 and index 25
            // becomes 1. The second modulo is needed because Java's % keeps the sign of a negative
            // index.
            index = ((index % count) + count) % count;
        }
        // Stops any fling or justify, so that computeScroll does not carry the wheel away from the
        // item just set.
        scroller.forceFinished(true);
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // resolveSize takes an exact height, or an at-most height, from the parent; otherwise the
        // height is five rows plus padding.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        int color = adapter.getTextColor();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the text centres on y, since ascent is negative and descent
        // positive. For example, ascent -30 and descent 8 give +11.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                // Same wrap as in setCurrentItem; a wheel that is not cyclic leaves rows past its
                // ends blank.
                index = ((index % count) + count) % count;
            }
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // A positive offset moves every row up. For example, with 72px rows and an offset of
            // 20, row i = 1 sits 52px below the centre.
            float y = centerY + i * itemHeight - offset;
            // Rows fade toward the top and bottom edges.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            int alpha = (int) (Color.alpha(color) * (1f - 0.7f * distance));
            // Keeps the adapter color's RGB and replaces its alpha byte with the faded alpha.
            textPaint.setColor((color & 0x00FFFFFF) | (alpha << 24));
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty wheel pass the touch on to its parents.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling or justify, so the finger takes over from
                // where the items stand.
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    // Asks the parent not to intercept, so that vertical drags stay with the
                    // wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Moving the finger up makes y smaller, which gives a positive dy, and a positive
                // dy advances to the next items.
                scrollItems((int) (lastY - y));
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 makes the velocity come out in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Negating the velocity makes an upward fling produce growing positions, which
                    // advance the items just as an upward drag does. The bounds are effectively
                    // unlimited, because scrollItems enforces the ends.
                    scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                } else {
                    // A slow release only snaps the nearest row into the middle.
                    justify();
                }
                invalidate();
                break;
        }
        return true;
    }

    /** Moves the items by dy pixels, changing the current item each time a row passes the middle. */
    private void scrollItems(int dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        // Each time offset passes half a row, the next item becomes current and offset drops by
        // one row. For example, with 72px rows, an offset of 200 steps twice: 200 to 128 to 56.
        while (offset > itemHeight / 2) {
            if (!cyclic && currentItem >= count - 1) {
                // On the last item of a wheel that is not cyclic, offset is capped at half a row
                // and the fling stops; justify later brings offset back to 0.
                offset = Math.min(offset, itemHeight / 2);
                scroller.forceFinished(true);
                break;
            }
            offset -= itemHeight;
            changeBy(1, count);
        }
        while (offset < -itemHeight / 2) {
            if (!cyclic && currentItem <= 0) {
                offset = Math.max(offset, -itemHeight / 2);
                scroller.forceFinished(true);
                break;
            }
            offset += itemHeight;
            changeBy(-1, count);
        }
        invalidate();
    }

    private void changeBy(int step, int count) {
        int old = currentItem;
        // The wrap only takes effect on cyclic wheels, because the checks above stop other wheels
        // before their ends.
        currentItem = ((currentItem + step) % count + count) % count;
        // Listeners are told once per row, so a long fling sends one notification for every item
        // it passes.
        notifyChanged(old, currentItem);
    }

    /** Scrolls back so the current item sits exactly in the middle row. */
    private void justify() {
        if (offset != 0) {
            lastScrollerY = 0;
            // Scrolls from 0 to -offset over 200 ms. computeScroll feeds the deltas to
            // scrollItems, which brings offset to 0; for example, offset 28 scrolls to -28.
            scroller.startScroll(0, 0, 0, -offset, 200);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollerY);
            lastScrollerY = y;
            // When a fling ends, this snaps to the nearest row. When a justify ends, offset is
            // already 0, so nothing more starts.
            if (scroller.isFinished()) {
                justify();
            }
            postInvalidate();
        } else if (offset != 0 && velocityTracker == null) {
            justify();
            postInvalidate();
        }
    }
}
