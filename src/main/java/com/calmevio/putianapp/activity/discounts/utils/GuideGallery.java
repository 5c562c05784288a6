/*
 * A Gallery that moves one item per fling by turning the swipe into a left or right D-pad key
 * press. Whenever the selection lands on position 0, it jumps back to the adapter's real item
 * count. Every scroll also schedules a callback three seconds later that reports
 * onSelectionChanged(false). Touch events other than ACTION_DOWN are forwarded to an optional
 * parent view before the gallery handles them itself.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class GuideGallery extends Gallery {
    private ContextSelectionListener selectionListener;
    private int initialPosition;
    private View parentView;
    private Context context;
    public GuideGallery(Context context) {
        super(context);
        // Only this constructor stores context; the other two leave it null.
        this.context=context;
        setAnimationDuration(500);
        setSpacing(0);
        setFocusableInTouchMode(false);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationDuration(500);
        setSpacing(0);
        setSpacing(0);
        setFocusableInTouchMode(false);
    }

    public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimationDuration(500);

        setSpacing(0);
        setFocusableInTouchMode(false);

    }

    public void setShufflingAdapter(ShufflingAdapter adapter) {

        // Stores the real item count as the reset target, so with a real count of 4, landing on
        // position 0 selects position 4. A null adapter keeps the previous target.
        if (adapter != null) {
            initialPosition = adapter.getRealCount();
        }
        setAdapter(adapter);
    }

    public void setContextSelectionListener(ContextSelectionListener onContextSelectedListener) {
        this.selectionListener = onContextSelectedListener;
    }

    /**
     * 将滑动转换为方向键，每次只移动一项；回到第0项时跳回初始位置。
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        // A fling with the finger moving right maps to D-pad left, the previous item; an unchanged
        // X counts as a fling to the right item.
        if (isFlingRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);

        // Checked after the key press, so a fling that lands on item 0 is reset at once.
        if (this.getSelectedItemPosition() == 0 && getAdapter() != null) {
            setSelection(initialPosition);
        }
        return false;
    }

    /**
     * 判断是否为右滑
     */
    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Each call creates its own Timer thread, so one drag with many scroll events schedules as
        // many callbacks. Each callback fires once after 3000 ms on its timer thread, not the UI
        // thread, then cancels its timer.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(false);
                }

                this.cancel();
                timer.cancel();
            }
        };
        timer.schedule(task, 3000);

        super.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent gets every action except ACTION_DOWN, and the gallery still processes the
        // event afterwards.
        if (event.getAction()!= MotionEvent.ACTION_DOWN&&parentView!=null){
            parentView.onTouchEvent(event);

    }
        return super.onTouchEvent(event);
    }

    public interface ContextSelectionListener {
        void onSelectionChanged(boolean isSelected);

        void onSelectionReset(boolean first);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }
}
