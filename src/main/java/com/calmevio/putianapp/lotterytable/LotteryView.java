/*
 * Draws a prize wheel that spins, slows down and stops on a chosen prize angle, then tells a
 * RotateListener. setup stores the bitmaps and starts SpinThread, which posts refreshTask to the
 * UI thread about every 10 ms. Each post invalidates the view, and each redraw adds
 * decelerate(remaining distance) to rotateDegree until it reaches targetDegree. startRotate picks
 * that target through aimAtPrize and getPrizeAngle and clears idle. The draw step reads idle to
 * decide whether to move the wheel and whether to show the alternating arrows or the button image.
 */
package com.calmevio.putianapp.lotterytable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 转盘抽奖视图
 */
public class LotteryView extends View {
	// 界面的宽，高
	public int viewWidth, viewHeight;
	/**
	 * Loop flag for SpinThread; once it is set true the thread exits after its current sleep and
	 * the view stops refreshing itself.
	 */
	public boolean stopped = false;
	/**
	 * True while the wheel is at rest; drawContent advances the angle only when this is false, and
	 * startRotate refuses to start while it is false.
	 */
	boolean idle = true;
	/**
	 * Reused for every frame and reset before each draw, so transforms never build up across
	 * frames.
	 */
	private Matrix matrix = new Matrix();
	private Activity activity;
	private Canvas canvas;
	/**
	 * Total angle in degrees, which keeps growing across spins instead of wrapping;
	 * getCurrentRoter reduces it to a position within one turn.
	 */
	private float rotateDegree = 0.0f;
	/**
	 * Absolute angle the current spin stops at; 0 means no spin is pending, and drawContent sets
	 * it back to 0 when a spin ends.
	 */
	private float targetDegree = 0.0f;
	private Random random = new Random();
	/**
	 * Fixed order: 0 and 1 are the two arrow frames picked directly by frameIndex, 2 is the wheel,
	 * 3 the point image and 4 the press image.
	 */
	public Bitmap[] bitmaps = new Bitmap[5];
	/**
	 * Always 0 or 1, so it can index the two arrow bitmaps directly.
	 */
	private int frameIndex = 0;
	/**
	 * Time in ms of the last arrow swap; startRotate sets it so the first swap comes about 500 ms
	 * after a spin starts.
	 */
	private long startTime;
	private SpinThread spinThread;
	private RotateListener rotateListener;

	// 刷新界面，旋转中每500毫秒切换一次箭头图片
	Runnable refreshTask = new Runnable() {
		// Runs on the UI thread; invalidate schedules onDraw, and onDraw is where the wheel
		// actually moves, so the spin advances one step per refresh.
		public void run() {
			invalidate();
			long endTime = System.currentTimeMillis();
			if (!idle) {
				// Example: with startTime 1000 and now 1501 the gap of 501 exceeds 500, so
				// frameIndex flips and startTime becomes 1501.
				if (endTime - startTime > 500) {
					startTime = endTime;
					if (0 == frameIndex)
						frameIndex = 1;
					else
						frameIndex = 0;
				}
			}
		}
	};

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before a spin starts, since the thread started here calls
	 * activity.runOnUiThread.
	 */
	public void setup(Activity activity, int view_width, int view_height,
			Bitmap bm_wheellottery, Bitmap bm_point,
			Bitmap bm_turnleft, Bitmap bm_turnright, Bitmap bm_press) {

		this.activity = activity;
		viewWidth = view_width;
		viewHeight = view_height;

		if (bitmaps != null && bitmaps.length == 5) {
			bitmaps[0] = bm_turnleft;
			bitmaps[1] = bm_turnright;
			bitmaps[2] = bm_wheellottery;
			bitmaps[3] = bm_point;
			bitmaps[4] = bm_press;
		}

		spinThread = new SpinThread();
		spinThread.start();
	}

	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
		super.onDraw(canvas);
	};

	/**
	 * Skips the frame when any of the five bitmaps is missing, so drawing before setup shows
	 * nothing.
	 */
	public void drawContent(Canvas canvas) {
		if (canvas == null || bitmaps == null || bitmaps[0] == null
				|| bitmaps[1] == null || bitmaps[2] == null
				|| bitmaps[3] == null || bitmaps[4] == null)
			return;

		// The end check runs before the advance: once the angle reaches or passes the target, the
		// spin stops and the target clears. rotateListener must be set before any spin ends,
		// because it is called directly here.
		if (targetDegree != 0 && rotateDegree >= targetDegree) {
			idle = true;
			targetDegree = 0;
			rotateListener.onRotateEnd();
		} else if (!idle) {
			// The step shrinks as the remaining distance shrinks, and the final step may carry the
			// angle past the target by less than one step.
			setRotate_degree(rotateDegree
					+ decelerate(targetDegree - rotateDegree));
		}

		matrix.reset();
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// 以圆盘中心为轴旋转绘制圆盘
		matrix.setTranslate(viewWidth / 2 - (bitmaps[2].getWidth() / 2),
				viewHeight / 2 - (bitmaps[2].getHeight() / 2));
		// Translating first and then pre-rotating about the bitmap centre turns the wheel in
		// place. Example: a 600-pixel wheel in a 1000-wide view sits at x 200 and turns about its
		// own point (300, 300).
		matrix.preRotate(rotateDegree, (bitmaps[2].getWidth() / 2),
				(bitmaps[2].getHeight() / 2));

		canvas.drawBitmap(bitmaps[2], matrix, paint);
		// The point image is centred horizontally. With a view height of 1000, an image height of
		// 200 and width of 100, its top is at 500 - 200 + 50 = 350, so its bottom lies 50 below
		// the centre.
		canvas.drawBitmap(bitmaps[3], (viewWidth - bitmaps[3].getWidth()) / 2,
				viewHeight / 2 - bitmaps[3].getHeight()
						+ bitmaps[3].getWidth() / 2, null);
		// 旋转中交替显示左右箭头，空闲时显示按钮
		if (!idle) {
			// frameIndex indexes bitmaps directly, so the two arrow images must stay at slots 0
			// and 1.
			canvas.drawBitmap(bitmaps[frameIndex],
					(viewWidth - bitmaps[frameIndex].getWidth()) / 2,
					(viewHeight - bitmaps[frameIndex].getHeight()) / 2, null);
		} else {
			canvas.drawBitmap(bitmaps[4],
					(viewWidth - bitmaps[4].getWidth()) / 2,
					(viewHeight - bitmaps[4].getHeight()) / 2, null);
		}
	}

	public void setRotateListener(RotateListener rotateListener) {
		this.rotateListener = rotateListener;
	}

	public void setRotate_degree(float degree) {
		rotateDegree = degree;
	}

	/**
	 * Gives the degrees to add in one frame for a given remaining distance. For 1800 it gives
	 * 13.33 - 5.56 ≈ 7.78, it peaks at 16 for 2160, and for 5 it gives about 0.037, which the 0.1
	 * floor raises so the wheel always reaches the target.
	 */
	public float decelerate(float distance) {
		// f(x)=x/135 - (x*x)/583200，最小为0.1
		float r = (float) ((-1 * (1.7146776406035665e-06 * (distance * distance)) + 0.007407407407407408 * distance));
		if (r < 0.1f)
			r = 0.1f;
		return r;
	}

	/**
	 * Keeps the view refreshing about every 10 ms until stopped is set, whether or not a spin is
	 * running; an interrupt only prints a trace and the loop goes on.
	 */
	class SpinThread extends Thread {
		public void run() {
			while (!stopped) {
				activity.runOnUiThread(refreshTask);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The target is five full turns plus the gap between the current position and the prize angle.
	 * Example: rotateDegree 1000 gives a position of 280; with a prize angle of 100 the offset is
	 * 180 and the target is 1000 + 1800 - 180 = 2620, which is 100 modulo 360.
	 */
	void aimAtPrize(int prize_flag) {
		float prize_angle = getPrizeAngle(prize_flag);
		float current_roter = getCurrentRoter();
		float offset = current_roter - prize_angle;
		targetDegree = rotateDegree + 360 * 4 + 360 - offset;
	}

	/**
	 * Maps a prize flag to a base angle, each being a table value plus 15.5, and then adds random
	 * jitter so stops vary; flags not listed fall back to the same angle as flag 1.
	 */
	float getPrizeAngle(int prize_flag) {
		float prize_angle = 7.5F;
		boolean left = true;

		switch (prize_flag) {
		case 4:
			prize_angle = 242 + 14 + 1.5F;
			left = true;
			break;
		case 5:
			prize_angle = 207 + 14 + 1.5F;
			left = true;
			break;
		case 12:
			prize_angle = -8 + 14 + 1.5F;
			left = false;
			break;
		case 11:
			prize_angle = 17 + 14 + 1.5F;
			left = true;
			break;
		case 10:
			prize_angle = 52 + 14 + 1.5F;
			left = true;
			break;
		case 3:
			prize_angle = 267 + 14 + 1.5F;
			left = false;
			break;
		case 7:
			prize_angle = 137 + 14 + 1.5F;
			left = true;
			break;
		case 2:
			prize_angle = 292 + 14 + 1.5F;
			left = true;
			break;
		case 1:
			prize_angle = 327 + 14 + 1.5F;
			left = true;
			break;
		case 6:
			left = true;
			prize_angle = 172 + 14 + 1.5F;
			break;

		case 9:
			prize_angle = 77 + 14 + 1.5F;
			left = false;
			break;
		case 8:
			left = true;
			prize_angle = 102 + 14 + 1.5F;
			break;
		default:
			prize_angle = 327 + 14 + 1.5F;
			left = true;
			break;
		}
		// Entries marked left move by up to 13 degrees either way and the others by up to 3; the
		// parity of nextInt(100) picks the sign. For example, flag 4 (257.5) lands between 244.5
		// and 270.5.
		float aimDegree = prize_angle;
		if (left) {
			// left
			if (random.nextInt(100) % 2 == 0)
				aimDegree += random.nextInt(14);
			else
				aimDegree -= random.nextInt(14);
		} else {
			// right
			if (random.nextInt(100) % 2 == 0)
				aimDegree += random.nextInt(4);
			else
				aimDegree -= random.nextInt(4);
		}
		return aimDegree;
	}

	// 计算当前指针的位置角度
	float getCurrentRoter() {
		float roter = 0.00F;
		float current_degree = rotateDegree;
		// The int cast applies before the division, so this counts whole turns. Example: 1000.5
		// gives 2 turns and a result of 280.5.
		int rotateCount = (int) current_degree / 360;
		if (rotateCount == 0)
			roter = current_degree;
		else {
			roter = (float) (current_degree - (rotateCount * 360));
		}
		return roter;
	}

	/**
	 * Returns false and changes nothing while a spin is running. Otherwise it sets the target and
	 * the arrow timer, then copies isIdle into idle: false starts the spin on the next frame,
	 * while true leaves the wheel still with the target pending.
	 */
	public boolean startRotate(boolean isIdle, int prize) {
		boolean result = false;
		if (!idle) {
			return result;
		}

		boolean _isIdle = isIdle;
		startTime = System.currentTimeMillis();
		aimAtPrize(prize);
		idle = _isIdle;
		return true;
	}
}
