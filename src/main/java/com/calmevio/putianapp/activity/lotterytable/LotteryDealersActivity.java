/*
 * Shows a list of lottery dealers: it fetches the store list once from initView, then fills an ad
 * gallery with indicator dots, a background image and a grid of stores, each of which opens a
 * detail screen. A Timer task moves the gallery on every three seconds through galleryHandler on
 * the main thread. onPause makes that task block, and a helper thread polling every 1.5 seconds
 * wakes it after onResume has cleared scrollPaused. The background image is cached by URL through
 * TencentTokenStore, and its load result reaches the views only through uiHandler. onDestroy ends
 * the helper loop, cancels the timer and recycles the bitmap.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.LotteryStoreListBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.photoalbumshow.NoScrollGridView;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LotteryDealersActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar titleProgress;
	private TextView titleText;
	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	private ImageView backButton;
	private ImageView backgroundImage;
	private ScrollView lotteryScrollView;
	public GuideGallery adGallery;
	private LinearLayout galleryPointLayout;
	private NoScrollGridView dealerGrid;
	private TextView centerText;

	private StoreListAdapter dealerAdapter;

	private DisplayMetrics displayMetrics;

	private Bitmap bgBitmap;

	/**
	 * Index of the child in galleryPointLayout that shows the focus dot; setCurrentPoint moves it
	 * only when both the old and the new child exist.
	 */
	private int currentPosition = 0;

    private Thread refreshThread = null;

	/**
	 * Set only in onDestroy; it ends the refresh thread's loop after the current 1.5-second sleep.
	 */
	private boolean destroyed = false;

	/**
	 * Static and shared with the refresh thread: onResume clears it, and the refresh thread sets
	 * it back to true after each check, so one resume wakes the task at most once.
	 */
	public static boolean scrollPaused = true;

	// Advances the ad gallery by one item; waits while the task is not ready.
	public class GalleryAutoScrollTask extends TimerTask {

		/**
		 * Cleared by onPause and set again by the refresh thread or onDestroy; volatile because
		 * those writers run on threads other than the Timer thread that reads it.
		 */
		public volatile boolean ready = true;

		@Override
		public void run() {

			// Runs on the Timer thread: while paused it blocks here, so no further ticks run until
			// another thread sets ready and calls notifyAll on this same task object, which is why
			// those writers synchronize on scrollTask.
			synchronized (this) {
				while (ready == false) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			try {
				Message msg = new Message();
				Bundle data = new Bundle();
				// Asks for the item after the current one, e.g. selected 4 gives pos 5;
				// galleryHandler makes the change on the main thread, since views may only be
				// changed there.
				data.putInt("pos", adGallery.getSelectedItemPosition() + 1);
				msg.setData(data);
				msg.what = 1;
				galleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Static so the refresh thread, onPause and onDestroy all reach the instance created in
     * initView.
     */
    public static GalleryAutoScrollTask scrollTask = null;

    Timer timer = new Timer();

    @Override
    protected void initView() {
        setContentView(R.layout.lottery_dealers_main);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Kept for StoreListAdapter, which populateViews builds later.
        density = displayMetrics.density;

        initTitleBar();

        bindViews();

        // First tick after 3000 ms, then one every 3000 ms until onDestroy cancels the timer.
        scrollTask = new GalleryAutoScrollTask();
        timer.scheduleAtFixedRate(scrollTask, 3000, 3000);

        // Wakes the auto-scroll task again once the activity has been resumed.
        refreshThread = new Thread() {
            @Override
            public void run() {
                while (destroyed == false) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (scrollTask != null) {
                        synchronized (scrollTask) {
                            // Only a resume since the last check wakes the task; the flag is reset
                            // to true right after, whether or not it was false.
                            if (!scrollPaused) {
                                scrollTask.ready = true;
                                scrollTask.notifyAll();
                            }
                        }
                    }
                    scrollPaused = true;
                }
            }
        };

        refreshThread.start();

        // The request starts after the views are bound because its callbacks write to them.
        loadStoreList();
    }

	@Override
	protected void onDestroy() {
		// Lets the refresh loop end. The task is woken next so that a Timer thread blocked in
		// wait() can leave run() before the timer is cancelled.
		destroyed = true;
		if (scrollTask != null) {
			synchronized (scrollTask) {
				scrollTask.ready = true;
				scrollTask.notifyAll();
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The field is nulled after recycling, so a later message 1 in uiHandler skips setting it.
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		super.onDestroy();
	}

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.titlebarback_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                UiUtils.closeActivity(LotteryDealersActivity.this);
            }
        });

        titleProgress = (ProgressBar) findViewById(R.id.titlebar_pb);
        titleText = (TextView) findViewById(R.id.titlename_tv);
    }

	private void bindViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		backgroundImage = (ImageView) findViewById(R.id.main_bg);

		lotteryScrollView = (ScrollView) findViewById(R.id.lottery_sv);
		adGallery = (GuideGallery) findViewById(R.id.image_wall_gallery);
		adGallery.setImageActivity(this);
		galleryPointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		dealerGrid = (NoScrollGridView) findViewById(R.id.delear_gv);
		centerText = (TextView) findViewById(R.id.center_tv);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh thread picks this up within about 1.5 seconds, then sets scrollTask.ready
		// and wakes the task.
		scrollPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The task's next run sees this and blocks in wait(); the gallery stays on its current
		// item until a resume.
		scrollTask.ready = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		}
	}

	private void loadStoreList() {
		HashMap<String, Object> nameValuePairs = new HashMap<String, Object>();
		// The request has no parameters; the service name goes both into the encoded body and to
		// postAsync.
		String para = RequestEncoder.encode(ServiceInterface.getLotteryStoreList, nameValuePairs);
		ApiClient.postAsync(para, ServiceInterface.getLotteryStoreList, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// An empty body is parsed without decoding; if no ResultBO comes back, the else
				// branch below closes the screen.
				if (!TextUtils.isEmpty(content)) {
					content = RequestEncoder.decode(content);
				}
				ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
				if (bo != null) {
                    // resultData carries the payload as a second JSON document, which is parsed
                    // separately into the store list.
                    storeListData = ApiHelper.fromJson(bo.getResultData(), LotteryStoreListBO.class);
                    if (storeListData != null) {
                        populateViews();
                    }
					else {
						UiUtils.closeActivity(LotteryDealersActivity.this);
						UiUtils.showMessage(LotteryDealersActivity.this, "加载数据失败，请重新进入");
					}
                    // Checked after the data branch, so result -10 sends the user to Login and
                    // closes this screen even when the store list parsed.
                    if (-10 == bo.getResultId()) {
                        UiUtils.showMessage(LotteryDealersActivity.this, bo.getResultMsg());
                        Activity activity = LotteryDealersActivity.this;
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
						UiUtils.closeActivity(LotteryDealersActivity.this);
                    }
				}

				else {
					UiUtils.closeActivity(LotteryDealersActivity.this);
					UiUtils.showMessage(LotteryDealersActivity.this, "加载数据失败，请重新进入");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Both failure overloads close the screen and show the same reload message before
				// the superclass handling.
				UiUtils.closeActivity(LotteryDealersActivity.this);
				UiUtils.showMessage(LotteryDealersActivity.this, "加载数据失败，请重新进入");
				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable error) {

				UiUtils.closeActivity(LotteryDealersActivity.this);
				UiUtils.showMessage(LotteryDealersActivity.this, "加载数据失败，请重新进入");
				super.onFailure(error);
			}
		});
	}

	List<AdBO> adList;
	private LotteryStoreListBO storeListData;
	private float density = 0;
	/**
	 * Runs on the main thread and gets the outcome of the background image: 0 for a failed load, 1
	 * for a bitmap ready in bgBitmap.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					titleText.setText("");
					titleProgress.setVisibility(View.GONE);
					titleText.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					// The screen is closed rather than shown without its background.
					UiUtils.closeActivity(LotteryDealersActivity.this);
					UiUtils.showMessage(LotteryDealersActivity.this, "加载数据失败，请重新进入");
					break;
				case 1:
					if (bgBitmap != null) {
						backgroundImage.setImageBitmap(bgBitmap);
						backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
						backgroundImage.postInvalidate();
					}
					backgroundImage.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					titleProgress.setVisibility(View.GONE);
					titleText.setVisibility(View.VISIBLE);
					// This is the only place in this class that hides progressLayout and reveals
					// the scroll view, so the content appears once a background load succeeds.
					lotteryScrollView.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * Runs from the response callback with storeListData already set; it fills the ad gallery,
	 * starts the background load and binds the store grid.
	 */
	private void populateViews() {
		if (storeListData != null) {
			if (storeListData.ad_info != null && storeListData.ad_info.size() > 0) {
				if (storeListData.ad_info.get(0).pics != null && storeListData.ad_info.get(0).pics.size() > 0) {
					// Only the pictures of the first ad_info entry are used. Each picture gets one
					// dot, with the first focused, so dot indexes match gallery positions.
					adList = storeListData.ad_info.get(0).pics;
					if (adList != null && adList.size() > 0) {
						DealersGalleryAdapter adapter = new DealersGalleryAdapter(this, adList);
						adGallery.setAdapter(adapter);
						for (int i = 0; i < adList.size(); i++) {
							ImageView iv = new ImageView(this);
							if (i == 0) {
								iv.setBackgroundResource(R.drawable.banner_dian_focus);
							}
							else {
								iv.setBackgroundResource(R.drawable.banner_dian_blur);
							}
							galleryPointLayout.addView(iv);
						}
						adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Routing is by position into adList, the same list the adapter
								// shows.
								AdRouter.route(position, adList, LotteryDealersActivity.this);
							}
						});
					}
				}
			}
			if (!TextUtils.isEmpty(storeListData.wheel_config.wheel_bg_img3)) {
				// Reuse the cached background when the URL is unchanged, otherwise download it.
				String lastUrl = TencentTokenStore.getBgImageUrl(LotteryDealersActivity.this);
				// The saved URL matches this one, so the saved image is decoded from disk, sampled
				// to the screen size in pixels.
				if (storeListData.wheel_config.wheel_bg_img3.equals(lastUrl)) {
					String path = TencentTokenStore.getBgImagePath(LotteryDealersActivity.this);
					// When the URL matches but no path is stored, no message is sent.
					if (!TextUtils.isEmpty(path)) {
						bgBitmap =
								ImageUtil2.decodeSampledBitmap(path, displayMetrics.widthPixels, displayMetrics.heightPixels);
						if (bgBitmap != null) {
							uiHandler.sendEmptyMessage(1);
						}
						else {
							uiHandler.sendEmptyMessage(0);
							// Clearing the saved URL makes the next visit take the download branch
							// instead of retrying the same file.
							TencentTokenStore.saveBgImageUrl(LotteryDealersActivity.this, "");
						}
					}
				}
				else {
					// Download and decode run off the main thread; results reach the views only
					// through uiHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								byte[] bits = ImageUtil2.downloadBytes(storeListData.wheel_config.wheel_bg_img3);
								bgBitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length);
								if (bgBitmap == null) {
									uiHandler.sendEmptyMessage(0);
								}
								else {
									// The URL and image are saved only after a successful decode,
									// so the cache check above can match only an image that
									// decoded.
									TencentTokenStore.saveBgImageUrl(LotteryDealersActivity.this,
											storeListData.wheel_config.wheel_bg_img3);
									TencentTokenStore.saveBgImage(LotteryDealersActivity.this, bgBitmap);
									uiHandler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								uiHandler.sendEmptyMessage(0);
								e.printStackTrace();
							}
						}
					}).start();
				}
			}

			List<LotteryStoreListBO.StoreList> datas = storeListData.store_list;
			if (!TextUtils.isEmpty(storeListData.wheel_config.title3)) {
				titleText.setText(storeListData.wheel_config.title3);
				titleProgress.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(storeListData.store_hall_title)) {
				centerText.setText(storeListData.store_hall_title);
			}
			dealerAdapter = new StoreListAdapter(this, datas, density);
			dealerGrid.setAdapter(dealerAdapter);
			dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(LotteryDealersActivity.this, LotteryDealersDetialActivity.class);
					// The position indexes store_list directly, the same list given to the
					// adapter; e.g. the third cell opens store_list.get(2).
					intent.putExtra("store_id", storeListData.store_list.get(position).store_id);
					intent.putExtra("title", storeListData.store_list.get(position).store_name);
					UiUtils.startIntent(LotteryDealersActivity.this, intent);
				}
			});
		}
	}

	/**
	 * Moves the focus dot from currentPosition to newPositon. If either index has no child, e.g. 5
	 * with only four dots, nothing changes.
	 */
	public void setCurrentPoint(int newPositon) {
		if (galleryPointLayout != null) {
			ImageView oldIv = (ImageView) galleryPointLayout.getChildAt(currentPosition);
			ImageView newIv = (ImageView) galleryPointLayout.getChildAt(newPositon);
			if (oldIv != null && newIv != null) {
				oldIv.setBackgroundResource(R.drawable.banner_dian_blur);
				newIv.setBackgroundResource(R.drawable.banner_dian_focus);
				currentPosition = newPositon;
			}
		}
	}

	/**
	 * Applies the Timer task's position on the main thread; setSelection moves the gallery to pos.
	 */
	final Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					adGallery.setSelection(msg.getData().getInt("pos"));
					break;
			}
		}
	};

	/**
	 * Matches the whole string, so it is true when s has at least one digit, e.g. "ab3c" true and
	 * "abc" false. Because . does not match line terminators, any line break in s makes it false.
	 */
	public boolean containsDigit(String s) {
		return Pattern.compile(".*\\d+.*").matcher(s).matches();
	}

	/**
	 * True when no user is set or the user id is 0 or negative.
	 */
	private boolean isUserLoggedOut() {
		return !(App.currentUser != null && App.currentUser.getUserId() > 0);
	}

}
