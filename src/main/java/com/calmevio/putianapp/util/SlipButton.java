/*
 * A slide switch view that paints the choose_icon_open or choose_icon_close bitmap at its origin
 * with an identity matrix. Touch events write the on, touching and currentX fields and request a
 * redraw. onDraw chooses the open image from half the open bitmap's width onward, or whenever the
 * switch is on and no finger is down. The SlipButtonListener hears flips from finished or
 * cancelled gestures, and setCheck changes state silently.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmevio.putianapp.R;

/**
 * 自定义开关按钮控件
 */
public class SlipButton extends View implements View.OnTouchListener {

	private boolean on = false;// 开关状态
	private boolean touching = false;// 是否正在滑动
	private float currentX;// 当前X坐标
	private float downX;// 按下时X的坐标
	public Bitmap openBitmap;// 背景开bitmap
	public Bitmap closeBitmap;// 背景关bitmap
	private Rect onRect;
	private Rect offRect;
	private boolean hasListener = false;
	private SlipButtonListener listener;
	private boolean checked;

	public SlipButton(Context context) {
		super(context);

		init();
	}

	public SlipButton(Context context, AttributeSet attr) {
		super(context, attr);

		init();
	}

	public SlipButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		init();
	}

	private void init() {

		openBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.choose_icon_open);
		closeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.choose_icon_close);

		// Only left is read from these rects: 0 for off and the closed bitmap's width for on.
		offRect = new Rect(0, 0, 0, 0);
		onRect = new Rect(0 + closeBitmap.getWidth(), 0, closeBitmap.getWidth(),
				0);

		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画背景图
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;
	
		if (currentX < (openBitmap.getWidth() / 2)) {// 滑动到前半段与后半段的背景不同,在此做判断
			x = currentX - 0;
			canvas.drawBitmap(closeBitmap, matrix, paint);// 画出关闭时的背景
		} else {
			x = 0 + openBitmap.getWidth();
			canvas.drawBitmap(openBitmap, matrix, paint);// 画出打开时的背景
		}

		// 滑动
		if (touching) {// 是否正在滑动
			if (currentX >= openBitmap.getWidth()) {
				x = 0 + openBitmap.getWidth();
			} else if (currentX < 0) {
				x = 0;
			} else {
				x = currentX - 0;
			}
		} else {// 滑动结束后的状态
			if (on) {
				x = onRect.left;
				canvas.drawBitmap(openBitmap, matrix, paint);
			} else {
				x = offRect.left;
			}
		}

		// Raised by setCheck(true) and cleared after one frame, so the open image is forced only
		// on the first redraw after that call.
		if (checked) {
			canvas.drawBitmap(openBitmap, matrix, paint);
			x = onRect.left;
			checked = !checked;
		}

		// 对滑动处理
		if (!(x < 0) && x > openBitmap.getWidth() + 0) {// 对滑动位置进行判断，不能超过边界
			x = openBitmap.getWidth() + 0;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			// Touches beyond the open bitmap's width or height are refused: returning false here
			// skips the redraw and leaves the event unconsumed, so the switch keeps its state.
			if ((event.getX() > openBitmap.getWidth())
					|| (event.getY() > openBitmap.getHeight())) {
				return false;
			}
			touching = true;
			downX = event.getX();
			currentX = downX;
			break;

		case MotionEvent.ACTION_UP: {// 抬起
			touching = false;

			boolean lastStatus = on;

			// Half the width is integer-divided, so a 75-pixel bitmap gives 37: a lift at 37.0
			// turns the switch on and moves currentX to 75, while a lift at 36.5 turns it off and
			// keeps the last dragged position.
			if (event.getX() >= openBitmap.getWidth() / 2) {// 对开关状态进行判断，这种状态代表打开
				currentX = 0 + openBitmap.getWidth();
				on = true;
			} else {
				currentX = currentX-0;
				on = false;
			}

			// 如果状态改变并且有监听器，那么执行回调函数
			if (hasListener && (lastStatus != on)) {
				listener.onCheckChanged(on);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;

		case MotionEvent.ACTION_CANCEL: {
			touching = false;

			boolean lastStatus = on;

			// Unlike ACTION_UP, a cancel is judged by the last recorded currentX rather than by
			// the event's coordinates.
			if (currentX >= openBitmap.getWidth() / 2) {// 对开关状态进行判断，这种状态代表打开
				currentX = 0 + openBitmap.getWidth();
				on = true;
			} else {
				currentX = currentX-0;
				on = false;
			}

			// 如果状态改变并且有监听器，那么执行回调函数
			if (hasListener && (lastStatus != on)) {
				listener.onCheckChanged(on);
			}
			break;
		}
		default:
			break;
		}
		// Returning true for a press keeps the rest of the gesture coming to this listener, and
		// every accepted action is redrawn.
		invalidate();
		return true;
	}

	/**
	 * 设置监听函数
	 */
	public void setOnCheckChangeListener(SlipButtonListener listener) {
		hasListener = true;
		this.listener = listener;
	}

	/**
	 * 用来的传入boolean值
	 */
	public void setCheck(boolean checked) {
		this.checked = checked;
		on = checked;
		currentX = checked ? openBitmap.getWidth() : 0;
		invalidate();

	}

	/**
	 * 开关状态改变的回调接口
	 */
	public interface SlipButtonListener {
		void onCheckChanged(boolean isChecked);
	}
}
