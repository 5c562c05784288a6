/*
 * Full-screen pager that shows the image URLs passed in the "data" intent extra, one ZoomImageView
 * per URL, starting at the page given by the "item" extra. initView builds a placeholder page and
 * a navigation dot for each URL, starts one background download per page, and wires the pager so
 * each page change updates the "n/total" title and slides the red dot. Download threads store
 * decoded bitmaps in the bitmaps array and post message 16 to messageHandler, which swaps in the
 * real image on the main thread. The right title icon saves the current page's image on a worker
 * thread and reports the outcome through the same handler.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.ZoomImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LotteryShowIMGShowActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private ViewPager viewPager;
	private Context                                  context;
	private List<View> pageViews            = new ArrayList<View>();
	/**
	 * Index of the page now shown; slideDot(int) reads it as the start point before onPageSelected
	 * overwrites it.
	 */
	private int             currentPage     = 0;

	/**
	 * Incremented while pages are built, so during the loop it is also the index of the page being
	 * added.
	 */
	private int                                pageCount       = 0;
	// 导航的圆点
	private LinearLayout       pointLayout;
	// 滑动的小红线
	private ImageView curDot;
	/**
	 * Stays true while initView sets up the pager, so the page-change callback skips the dot
	 * animation; the delayed slideDot(0, item) moves the dot to the first position instead.
	 */
	private boolean            initDone        = true;
	private TextView           titleTv;
	private GestureDetector    gestureDetector;
	private ImageView              leftTitleImage;
	private ImageView              rightTitleImage;

	/**
	 * Set by the save thread while a save runs; saveCurrentImage checks it to refuse a second save
	 * and show the wait message.
	 */
	private boolean saving = false;
	private boolean flagReady = true;
	private List<String> imagePaths;
	/**
	 * One slot per image path, filled by index by the download threads; an entry stays null until
	 * its download decodes, and onDestroy recycles the non-null ones.
	 */
	private Bitmap[] bitmaps = null;

	/**
	 * Runs on the main thread and turns worker results into UI: codes 1 to 4 are save-status
	 * toasts, and 16 shows the bitmap at index arg1. Other codes, such as the 17 posted after a
	 * failed download, fall to default and change nothing, so the placeholder stays.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ZoomImageView zoom;
			switch (msg.what) {
			case 1:
				UiUtils.showMessage(context, "保存失败,请重试");
				break;
			case 2:
				UiUtils.showMessage(context, "保存成功");
				break;
			case 3:
				UiUtils.showMessage(context, "保存失败");
				break;
			case 4:
				UiUtils.showMessage(context, "正在下载，请等待");
				break;
			case 16:
				zoom = (ZoomImageView)pageViews.get(msg.arg1);
				// The toast gives the index, then height X width; for example, page 2 holding an
				// 800-wide, 600-high image shows "2 600X800".
				UiUtils.showMessage(context, msg.arg1+" "+bitmaps[msg.arg1].getHeight()+"X"+bitmaps[msg.arg1].getWidth());
				zoom.setImageBitmap(bitmaps[msg.arg1]);
				zoom.postInvalidate();
				break;
			default:
				break;
			}
		}
	};

	// 下面小圆点的宽度
	private int                 dotWidth;
	@Override
	protected void initView() {
		context = this;
		setContentView(R.layout.show_putian_img_viewer);
		pointLayout = (LinearLayout) findViewById(R.id.point_layout);

		imagePaths = getIntent().getStringArrayListExtra("data");
		// Sized to the path count so each download thread writes only its own index.
		bitmaps = new Bitmap[imagePaths.size()];

		gestureDetector = new GestureDetector(this);

		for (String imagePath : imagePaths) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			marginParams.weight = 1.0f;

			dot.setBackgroundResource(R.drawable.dot1_w);
			dot.setLayoutParams(marginParams);

			pointLayout.addView(dot);

			ZoomImageView view = new ZoomImageView(this, null);
			view.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loding));
			view.setOnTouchListener(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Pages and dots are added in path order, so index i in pageViews, bitmaps and
			// imagePaths always refers to the same image.
			pageViews.add(pageCount, view);
			// Starts a separate download thread for this page at once; pages load in parallel and
			// can finish in any order.
			loadImage(imagePaths, pageCount);

			pageCount++;
		}

		titleTv = (TextView) this.findViewById(R.id.title_tv);
		titleTv.setText("1/" + pageCount);
		curDot = (ImageView) this.findViewById(R.id.cur_dot);
		// 取得微小红点的宽度
		curDot.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// dotWidth stays 0 until the dot is first laid out, and this listener
						// updates it on every pre-draw; returning true lets drawing go ahead.
						dotWidth = curDot.getWidth();
						return true;
					}
				});

		rightTitleImage = (ImageView) this.findViewById(R.id.right_titlebar_iv);
		rightTitleImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCurrentImage();
			}
		});
		leftTitleImage = (ImageView) this.findViewById(R.id.left_titlebar_iv);
		leftTitleImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UiUtils.closeActivity(LotteryShowIMGShowActivity.this);
			}
		});

		final IMGPagerAdapter contentPagerAdapter = new IMGPagerAdapter(pageViews);
		viewPager = (ViewPager) findViewById(R.id.contentPager);
		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(contentPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Slides from currentPage to the new position, so this has to run before
				// currentPage is updated below.
				if (!initDone)
					slideDot(position);

				currentPage = position;

				// 修改主标题页
				titleTv.setText((position+1) + "/" + pageCount);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The start page is 0 when the extra is absent.
		final int item = getIntent().getIntExtra("item", 0);
		viewPager.setCurrentItem(item);
		Handler slideHandler = new Handler();
		// The first dot move is delayed by 500 ms, which gives the dot time to be measured so
		// dotWidth is non-zero. For example, item 3 with a 20-pixel dot moves the dot from 0 to 60
		// pixels.
		slideHandler.postDelayed(new Runnable(){ 
			public void run() { 
				slideDot(0, item); 
			} 
		}, 500);
		// Cleared only after setCurrentItem, so a page change fired during setup does not also
		// animate the dot.
		initDone = false;
	}

	@Override
	protected void onDestroy() {
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null)
				bitmap.recycle();
		}
		super.onDestroy();
	}

	public void loadImage(final List<String> paths, final int position) {
		// 开启一个线程加载图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = ImageUtil2.downloadBytes(paths.get(position));
					bitmaps[position] = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmaps[position] != null) {
						Message message = new Message();
						message.arg1 = position;
						message.what = 16;
						messageHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.arg1 = position;
						message.what = 17;
						messageHandler.sendMessage(message);
					}
				} catch (Exception e) {
					messageHandler.sendEmptyMessage(17);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void slideDot(int from, int to) {
		// Offsets are pixels from the dot's layout position, so page index times dotWidth gives
		// the target x; setFillAfter keeps the dot there after the 300 ms animation.
		TranslateAnimation mAnimation = new TranslateAnimation(from * dotWidth, to * dotWidth, 0, 0);
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		curDot.startAnimation(mAnimation);
	}

	private void slideDot(int to) {
		// Same animation, but starting from the current page; onPageSelected uses it for page
		// changes after setup.
		TranslateAnimation mAnimation = new TranslateAnimation(currentPage * dotWidth, to * dotWidth, 0, 0);
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		curDot.startAnimation(mAnimation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first back press closes the screen; auto-repeat events from a held key go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			UiUtils.closeActivity(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * 保存图片到本地
	 */
	private synchronized void saveCurrentImage(){
		// While a save is running, only the wait toast (message 4) is queued and no new thread
		// starts.
		if (saving){
			Message msg = new Message();
			msg.what = 4;
			messageHandler.sendMessage(msg);
		} else { 
			new Thread(new Runnable() {
				@Override
				public void run() {  
					Bitmap bitmap = null;
					try {
						// Downloads the current page's URL again rather than reusing the bitmap
						// held in bitmaps, so recycling this copy in finally leaves the displayed
						// page untouched.
						bitmap = ImageUtil2.downloadBitmap(imagePaths.get(currentPage));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if ( bitmap == null ) {
						Message msg = new Message();
						msg.what = 1;
						messageHandler.sendMessage(msg);
					}

					FileOutputStream fout = null;
					try {

						saving = true;
						ByteArrayOutputStream baostream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75,baostream);

						// When external storage is not mounted, no file is written and no result
						// message is sent.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// The name is a fixed prefix plus a timestamp from a China-locale
							// calendar, so saves made in different seconds get different files.
							String picFilename = "putian_tuxiu_" + DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";

							File dir = new File("/sdcard/DCIM");
							if ( !dir.exists() ) {
								dir.mkdirs();
							}

							fout = new FileOutputStream(dir.getPath() +  "/" + picFilename);

							if ( bitmap == null ) return ;

							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							Message msg = new Message(); 
							msg.what = 2;
							messageHandler.sendMessage(msg);
							// The finally block below also resets this on every other path.
							saving = false;
							// Passes the new file's full path to AppUtils.scanMediaFile after the
							// success message has been queued.
							AppUtils.scanMediaFile(dir.getPath() + "/" + picFilename, context);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message(); 
						msg.what = 3;
						messageHandler.sendMessage(msg);
					} finally {
						// Reset on every path, including exceptions, so a failed save does not
						// block later ones.
						saving = false;
						if ( bitmap != null ) {
							bitmap.recycle();
							bitmap = null;
						}
						// The stream is flushed and closed only here, after the success message
						// has already been posted.
						if ( fout != null ) {
							try {
								fout.flush();
								fout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards touches on the pager straight to its onTouchEvent and returns false, so the
		// event is not reported as consumed.
		if (v == viewPager) {
			viewPager.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	/**
	 * Serves the prebuilt page list directly; the key object for each page is the view itself,
	 * which is why isViewFromObject is an identity check.
	 */
	public class IMGPagerAdapter extends PagerAdapter {

		/**
		 * 界面列表
		 */
		private List<View>                                 views;

		public IMGPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the existing page view to the pager at child index 0 and returns it as the key;
		 * destroyItem removes that same view, so page views are reused, not recreated.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored through this adapter.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
