/*
 * SurfaceView that draws and animates six dice for the bobing game on its own thread. setup sizes
 * the play area, decodes the result and rolling images, and builds the dice and their DiceRoller.
 * surfaceCreated starts the loop in run, which draws a frame about every 50 ms. While a roll is
 * on, the loop also advances the roller until no die is rolling, then tells the host activity.
 * roll starts a throw with the given results and its sound.
 */
package com.calmevio.putianapp.bobing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.bobing.BoBingMainActivity;

import java.util.ArrayList;
import java.util.Random;

public class Dices extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static int DICE_COUNT = 6;
	/**
	 * Number of rolling-frame images decoded in initDiceItems, and the bound for picking one at
	 * random while a die spins.
	 */
	public int FACE_COUNT = 9;
	public ArrayList<Bitmap> diceBitmaps = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> faceBitmaps = new ArrayList<Bitmap>();
	public Bitmap background;
	public int innerWidth;
	public int innerHeight;
	public int width;
	public int height;
	public boolean running;
	public Bitmap defaultBackground;
	private DiceItem diceItems[] = new DiceItem[DICE_COUNT];
	private SurfaceHolder holder;
	private Thread thread;
	private Random random = new Random();
	private Paint paint;
	private Canvas canvas;
	private boolean rolling;
	private DiceRoller roller;
	private BoBingMainActivity activity;

	private MediaPlayer mediaPlayer;

	private int marginX;
	private int marginY;

	public Dices(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The host must be BoBingMainActivity, since it receives onRollFinished; any other context
		// fails this cast.
		activity = (BoBingMainActivity) context;
		holder = getHolder();
		holder.addCallback(this);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);

		setFocusable(true);//获得焦点，自定义控件默认不获得焦点。
		DiceItem.createdCount = 0;
		defaultBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bobing_bg);
	}

	/**
	 * Must run before roll, which relies on the roller built here. bg replaces the background only
	 * when it is non-null, and the dice move inside the area shrunk by the margin on each side.
	 */
	public void setup(int w, int h, int mX, int mY, Bitmap bg) {
		this.width = w;
		this.height = h;
		this.marginX = mX;
		this.marginY = mY;

		if (bg != null) {
			this.background = bg;
		}

		innerWidth = width - marginX * 2;
		innerHeight = height - marginY * 2;
		initDiceItems();
		roller = new DiceRoller(diceItems, marginX, marginY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		// A new drawing thread starts each time the surface is created, and it runs until
		// surfaceDestroyed clears running.
		thread = new Thread(this);
		thread.start();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void run() {
		boolean finished;
		long elapsed;

		thread = Thread.currentThread();
		while (running) {
			elapsed = System.currentTimeMillis();
			drawFrame();

			if (rolling) {
				roller.update();
				// Stop rolling when all items are settled
				finished = true;
				for (int i = 0; i < DICE_COUNT; i++) {
					if (diceItems[i].isRolling()) {
						finished = false;
						break;
					}
				}
				if (finished) {
					rolling = false;
					// Called on this drawing thread, not the main thread, once every die has
					// stopped.
					activity.onRollFinished();
				}
			}

			elapsed = System.currentTimeMillis() - elapsed;
			// Pads each frame to 50 ms, about 20 frames per second: a frame that took 12 ms sleeps
			// 38 ms, and a slower frame does not sleep.
			if (elapsed < 50) {
				try {
					Thread.sleep(50 - elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void roll(int[] results) {
		// Anything other than six results is ignored, as is any call made during a roll.
		if (results.length != 6) {
			return;
		}
		if (rolling) {
			return;//旋转状态中，那么不能进入该流程，直到该次旋转结束
		}
		roller.setResults(results);

		rolling = true;
		for (int i = 0; i < DICE_COUNT; i++)
			diceItems[i].setRolling(true);

		// The previous player is released first, so only one sound player is held at a time.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(activity, R.raw.yao);
		mediaPlayer.start();
	}

	private void initDiceItems() {
		int i;
		DiceItem.createdCount = 0;
		rolling = false;

		// diceBitmaps is indexed by face value 0 to 5, and each die also takes the bitmap at its
		// own index to size its box.
		for (i = 0; i < DICE_COUNT; i++)
			diceBitmaps.add(BitmapFactory.decodeResource(getResources(), DiceImages.resultImages[i]));
		for (i = 0; i < FACE_COUNT; i++) {
			faceBitmaps.add(BitmapFactory.decodeResource(getResources(), DiceImages.rollingImages[i]));
		}

		for (i = 0; i < DICE_COUNT; i++)
			diceItems[i] = new DiceItem(innerWidth, innerHeight, marginX, marginY, diceBitmaps.get(i));
	}


	private void drawFrame() {
		try {
			canvas = holder.lockCanvas();
			// An early return still reaches the finally block, which posts any canvas that was
			// locked.
			if (canvas == null || background == null || defaultBackground == null) {
				return;
			}
			// Draw background first, centered
			canvas.drawBitmap(background, (width - background.getWidth()) / 2, (height - background.getHeight()) / 2, null);

			// Then draw each dice item on top
			for (int i = 0; i < DICE_COUNT; i++) {
				if (diceItems[i].isRolling())
					drawSpinningDie(canvas, i);
				else {
					drawResultDie(canvas, i);
				}
			}
		} catch (Exception e) {
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	public void drawSpinningDie(Canvas c, int i) {
		c.drawBitmap(faceBitmaps.get(random.nextInt(FACE_COUNT)),
				diceItems[i].getX(),
				diceItems[i].getY(), paint);
	}

	public void drawResultDie(Canvas c, int i) {
		c.drawBitmap(diceBitmaps.get(diceItems[i].getFaces().getValue()),
				diceItems[i].getX(),
				diceItems[i].getY(), paint);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		running = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
