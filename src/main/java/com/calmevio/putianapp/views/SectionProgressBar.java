/*
 * Break points are cumulative recorded times, so the last one is the time recorded so far. While
 * the state is START, onDraw adds the time since setCurrentState and schedules a redraw every 30
 * ms until the bar is full. Positions are width × time / totalTime.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * The short-video recorder's bar: the recorded sections up to the total time, a mark at the
 * shortest allowed length (first point), and while recording (State.START) a part that grows
 * with the clock.
 */
public class SectionProgressBar extends View {

	public enum State {
		START, PAUSE
	}

	private final LinkedList<Long> breakPoints = new LinkedList<Long>();
	private final Paint progressPaint = new Paint();
	private final Paint breakPaint = new Paint();
	private final Paint firstPointPaint = new Paint();
	/**
	 * Starts at 1, and setTotalTime keeps it at least 1, so the divisions never divide by zero.
	 */
	private long totalTime = 1;
	private long firstPointTime;
	private State state = State.PAUSE;
	private long startedAt;

	public SectionProgressBar(Context context) {
		this(context, null);
	}

	public SectionProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint.setColor(0xFFFFC107);
		breakPaint.setColor(0xFF000000);
		firstPointPaint.setColor(0xFFFFFFFF);
		setBackgroundColor(0x66000000);
	}

	public void setTotalTime(Context context, long totalTime) {
		this.totalTime = Math.max(1, totalTime);
		invalidate();
	}

	public void setFirstPointTime(long time) {
		this.firstPointTime = time;
		invalidate();
	}

	public void setCurrentState(State state) {
		this.state = state;
		// The clock restarts on every state change, so START must be set when a section begins.
		// After PAUSE the bar shows only the last break point, so the section's end has to be
		// added with addBreakPoint.
		startedAt = System.currentTimeMillis();
		invalidate();
	}

	/** Ends a section at the given total recorded time. */
	public void addBreakPoint(long time) {
		breakPoints.add(time);
		invalidate();
	}

	public void removeLastBreakPoint() {
		if (!breakPoints.isEmpty()) {
			breakPoints.removeLast();
		}
		invalidate();
	}

	public boolean hasSections() {
		return !breakPoints.isEmpty();
	}

	public void reset() {
		breakPoints.clear();
		state = State.PAUSE;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: total 15000 ms, last break 4000, recording for 2000 ms, 300 px wide: recorded
		// is 6000 and the bar ends at 120 px.
		long recorded = breakPoints.isEmpty() ? 0 : breakPoints.getLast();
		if (state == State.START) {
			recorded += System.currentTimeMillis() - startedAt;
		}
		recorded = Math.min(recorded, totalTime);
		canvas.drawRect(0, 0, width * (float) recorded / totalTime, height, progressPaint);
		float firstX = width * (float) firstPointTime / totalTime;
		// A 3 px mark starting at the shortest allowed length.
		canvas.drawRect(firstX, 0, firstX + 3, height, firstPointPaint);
		for (long point : breakPoints) {
			float x = width * (float) point / totalTime;
			// Each section end is a 2 px line ending exactly at its position.
			canvas.drawRect(x - 2, 0, x, height, breakPaint);
		}
		if (state == State.START && recorded < totalTime) {
			postInvalidateDelayed(30);
		}
	}
}
