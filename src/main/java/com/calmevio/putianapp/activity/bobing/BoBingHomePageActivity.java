/*
 * Shows the bobing game home page: it posts to the index service, fills in today's scores and
 * title, builds an ad banner with one dot per picture, and starts the main game screen when the
 * begin button is pressed. loadHomePage feeds showHomePage, which starts a background bowl-image
 * download. Only a successful download sends messageHandler message 1, which hides the progress
 * views and reveals the content. The banner auto-advance is driven by three parts: a Timer task, a
 * watcher thread and the lifecycle callbacks. They share the static skipScrollCheck flag and the
 * running flag of the static scrollTask.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.calmevio.putianapp.model.BobingHomePageBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BoBingHomePageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static and shared by every instance; onResume sets it false, and the watcher thread consumes
	 * that one false value on its next tick to restart auto-scrolling.
	 */
	public static boolean skipScrollCheck = true;
	/**
	 * Static, so each newly created page replaces the task that the watcher thread, onPause and
	 * onDestroy act on.
	 */
	public static AutoScrollTask scrollTask = null;

	private ImageView titleBackView;
	private ImageView ruleView;
	private TextView titleText;
	private ProgressBar titleProgress;

	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	private Button retryButton;
	private ScrollView bobingScroll;
	private LinearLayout notTonglanLayout;
	private ImageView notTonglanTitleView;
	private LinearLayout haveTonglanLayout;
	private ImageView tonglanTitleView;
	public GuideGallery bannerGallery;
	private LinearLayout pointLayout;
	/**
	 * Index of the dot in pointLayout that currently has the focus drawable; highlightPoint moves
	 * it.
	 */
	private int currentPoint = 0;
	private Thread scrollThread = null;
	/**
	 * Ends the watcher thread's loop, which checks it once per 1500 ms sleep.
	 */
	private boolean finished = false;
	private List<AdBO> adList;
	private TextView todayHighestText;
	private TextView myScoreText;
	private TextView myRankText;
	private TextView restTimesText;
	private Button beginButton;
	private ImageView decorateBottomView;
	/**
	 * Parsed index response; written by both loadHomePage and refreshScores, and read when the
	 * begin button is pressed.
	 */
	private BobingHomePageBO homePageData;
	/**
	 * Written from the download thread in showHomePage and read on the UI thread when the game is
	 * started; stays null until a download succeeds.
	 */
	private byte[] bowlImageBytes;

	@Override
	protected void initView() {
		setContentView(R.layout.bobing_homepage);
		this.initTitleBar();
		this.initViews();
		scrollTask = new AutoScrollTask();
		// The first run comes 3000 ms after scheduling, then one every 3000 ms; with fixed-rate
		// scheduling, runs held up while the task waits can fire back to back once it wakes.
		scrollTimer.scheduleAtFixedRate(scrollTask, 3000L, 3000L);
		// Polls every 1500 ms and wakes the timer task once after a resume, so scrolling restarts
		// up to about 1.5 s after onResume, not at once.
		scrollThread = new Thread() {
			public void run() {
				while (!finished) {
					try {
						Thread.sleep(1500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (scrollTask != null) {
						synchronized (scrollTask) {
							if (skipScrollCheck == false) {
								scrollTask.running = true;
								scrollTask.notifyAll();
							}
						}
					}
					// Reset on every tick, so a single onResume causes at most one wake-up.
					skipScrollCheck = true;
				}
			}
		};
		scrollThread.start();
		// Runs after the views exist, because the response callbacks write straight into them.
		loadHomePage();
	}

	@Override
	protected void onDestroy() {
		// Setting the flags before waking the task lets the watcher loop exit and leaves no timer
		// run blocked in wait.
		finished = true;
		if (scrollTask != null) {
			synchronized (scrollTask) {
				// A task blocked in wait would keep the timer thread busy, since Timer.cancel does
				// not stop a run already in progress.
				scrollTask.running = true;
				scrollTask.notifyAll();
			}
		}
		if (this.scrollTimer != null) {
			this.scrollTimer.cancel();
			this.scrollTimer = null;
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		this.titleBackView = (ImageView) this
				.findViewById(R.id.titlebarback_iv);
		titleBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(BoBingHomePageActivity.this);
			}
		});
		this.titleProgress = (ProgressBar) this.findViewById(R.id.titlebar_pb);
		this.titleText = (TextView) this.findViewById(R.id.titlename_tv);
		this.ruleView = (ImageView) this.findViewById(R.id.titlebarrule_iv);
		this.ruleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ruleIntent = new Intent(BoBingHomePageActivity.this,
						BoBingRuleActivity.class);
				UiUtils.startIntent(BoBingHomePageActivity.this, ruleIntent);
			}
		});
	}

	private void initViews() {

		this.progressLayout = (LinearLayout) this
				.findViewById(R.id.progress_layout);
		this.noDataLayout = (LinearLayout) this.findViewById(R.id.nodata_layout);
		this.retryButton = (Button) this.findViewById(R.id.tryagin_btn);
		this.retryButton.setOnClickListener(this);
		this.bobingScroll = (ScrollView) this.findViewById(R.id.bobing_sv);
		this.notTonglanLayout = (LinearLayout) this
				.findViewById(R.id.not_tonglan);
		this.notTonglanTitleView = (ImageView) this
				.findViewById(R.id.nottonglan_bobingtitle_iv);
		this.haveTonglanLayout = (LinearLayout) this
				.findViewById(R.id.have_tonglan);
		this.tonglanTitleView = (ImageView) this
				.findViewById(R.id.tonglan_bobingtitle_iv);
		this.bannerGallery = (GuideGallery) this
				.findViewById(R.id.image_wall_gallery);

		this.bannerGallery.setImageActivity(this);

		this.pointLayout = (LinearLayout) this
				.findViewById(R.id.gallery_point_linear);
		this.todayHighestText = (TextView) this.findViewById(R.id.today_highest_mark);
		this.myScoreText = (TextView) this.findViewById(R.id.your_today_mark);
		this.myRankText = (TextView) this.findViewById(R.id.your_today_rank);
		this.restTimesText = (TextView) this
				.findViewById(R.id.your_today_bobingtimes);
		this.beginButton = (Button) this.findViewById(R.id.begin_bobing);
		this.beginButton.setOnClickListener(this);
		this.decorateBottomView = (ImageView) this
				.findViewById(R.id.decorate_bottom);

	}

	@Override
	protected void onResume() {
		// bobingScoresLoaded 0 marks that the score data must be reloaded; it is set to 1 first so the
		// refresh runs once per mark and not on every resume.
		if (App.bobingScoresLoaded == 0) {
			App.bobingScoresLoaded = 1;
			this.refreshScores();
		}
		super.onResume();
		// Lets the watcher thread resume auto-scrolling on its next tick.
		skipScrollCheck = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set without the lock; the next timer run then blocks in wait until the watcher thread or
		// onDestroy wakes it.
		scrollTask.running = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tryagin_btn:// 重试
			// Clearing the dots first stops showHomePage from adding a second set when the reload
			// succeeds.
			this.pointLayout.removeAllViews();
			this.titleText.setVisibility(View.GONE);
			this.titleProgress.setVisibility(View.VISIBLE);
			this.noDataLayout.setVisibility(View.GONE);
			this.bobingScroll.setVisibility(View.GONE);
			this.decorateBottomView.setVisibility(View.GONE);
			this.progressLayout.setVisibility(View.VISIBLE);
			this.loadHomePage();
			break;
		case R.id.begin_bobing:
			// The main screen gets the config and bowl bytes as extras only when they exist, so
			// either extra may be absent there.
			App.sceneType = 0;
			Intent mainIntent = new Intent(this, BoBingMainActivity.class);
			if (homePageData != null && homePageData.config != null) {
				mainIntent.putExtra("bobingSettingInfoBO", homePageData.config);
			}
			if (bowlImageBytes != null) {
				mainIntent.putExtra("wanBmp", bowlImageBytes);
			}
			UiUtils.startIntent(this, mainIntent);
			break;
		default:
			break;
		}
	}

	private void loadHomePage() {
		HashMap<String, Object> params = new HashMap<>();
		ApiClient.postAsync(
				RequestEncoder.encode(ServiceInterface.index, params),
				ServiceInterface.index, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// An empty or null body goes to fromJson undecoded; anything else is
						// decoded first.
						String json = content;
						if (!TextUtils.isEmpty(content))
							json = RequestEncoder.decode(content);
						ResultBO resultBO = ApiHelper.fromJson(json,
								ResultBO.class);
						if (resultBO != null) {
							// Result id 1 marks success; any other id shows the server message
							// with the no-data view.
							if (resultBO.getResultId() == 1) {
								homePageData = ApiHelper.fromJson(
										resultBO.getResultData(),
										BobingHomePageBO.class);
								if (homePageData != null) {
									showHomePage();
								} else {
									// 显示没有数据
									BoBingHomePageActivity.this.titleText
											.setText("");
									BoBingHomePageActivity.this.titleProgress
											.setVisibility(View.GONE);
									BoBingHomePageActivity.this.titleText
											.setVisibility(View.VISIBLE);
									BoBingHomePageActivity.this.progressLayout
											.setVisibility(View.GONE);
									BoBingHomePageActivity.this.noDataLayout
											.setVisibility(View.VISIBLE);
								}
							} else {
								// 显示没有数据
								BoBingHomePageActivity.this.titleText
										.setText("");
								BoBingHomePageActivity.this.titleProgress
										.setVisibility(View.GONE);
								BoBingHomePageActivity.this.titleText
										.setVisibility(View.VISIBLE);
								BoBingHomePageActivity.this.progressLayout
										.setVisibility(View.GONE);
								BoBingHomePageActivity.this.noDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										BoBingHomePageActivity.this,
										resultBO.getResultMsg());
								// Id -10 also opens the login screen and closes this page.
								if (resultBO.getResultId() == -10) {
									Intent loginIntent = new Intent(
											BoBingHomePageActivity.this,
											Login.class);
									UiUtils.startIntent(
											BoBingHomePageActivity.this,
											loginIntent);
									UiUtils.closeActivity(BoBingHomePageActivity.this);
								}
							}
						} else {
							// 显示没有数据
							BoBingHomePageActivity.this.titleText.setText("");
							BoBingHomePageActivity.this.titleProgress
									.setVisibility(View.GONE);
							BoBingHomePageActivity.this.titleText
									.setVisibility(View.VISIBLE);
							BoBingHomePageActivity.this.progressLayout
									.setVisibility(View.GONE);
							BoBingHomePageActivity.this.noDataLayout
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Message 0 switches to the same no-data view the success branches use.
						messageHandler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * Created with the activity on the main thread, so setSelection runs on the UI thread even
	 * though the timer posts from its own thread.
	 */
	final Handler galleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				bannerGallery.setSelection(msg.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};

	Timer scrollTimer = new Timer();

	/**
	 * 用来自动播放轮播gallery。
	 * 
	 */
	public class AutoScrollTask extends TimerTask {
		/**
		 * Volatile because onPause writes it without the monitor while the timer thread reads it.
		 */
		public volatile boolean running = true;

		public void run() {
			synchronized (this) {
				// running is volatile and is set without the lock in onPause, so the loop re-reads
				// it after each wake-up instead of trusting one notify.
				while (running == false) {
					try {
						Thread.sleep(100L);
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {
				// Asks for the item after the current selection; for example, selection 2 posts
				// pos 3, which galleryHandler applies with setSelection.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("pos",
						bannerGallery.getSelectedItemPosition() + 1);
				msg.setData(bundle);
				msg.what = 1;
				galleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The score labels are set at once, but the content stays hidden until messageHandler gets
	 * message 1 from the bowl download.
	 */
	private void showHomePage() {
		if (homePageData != null) {
			this.todayHighestText.setText("今日最高分数："
					+ homePageData.max_score + "分");
			this.myScoreText.setText("您今日分数：" + homePageData.my_score + "分");
			this.myRankText.setText("您今日排名：第" + homePageData.my_rank + "名");
			this.restTimesText.setText(homePageData.rest_num + "");
			if (homePageData.ad_info != null && homePageData.ad_info.size() > 0) {
				// Only the first ad_info entry supplies banner pictures.
				adList = homePageData.ad_info.get(0).pics;
				if (adList != null && adList.size() > 0) {
					// 轮播区域
					HomePageAdGalleryAdapter adapter = new HomePageAdGalleryAdapter(
							this, adList);
					bannerGallery.setAdapter(adapter);

					// One dot per picture, with the first focused to match the gallery's initial
					// selection; highlightPoint later moves the focus.
					for (int i = 0; i < adList.size(); i++) {
						ImageView imageView = new ImageView(this);
						if (i == 0) {
							imageView
									.setBackgroundResource(R.drawable.banner_dian_focus);
						} else {
							imageView
									.setBackgroundResource(R.drawable.banner_dian_blur);
						}
						pointLayout.addView(imageView);
					}
					// 轮播区域跳转
					bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The clicked position and the same adList go to AdRouter to choose
							// the target.
							AdRouter.route(position, adList,
									BoBingHomePageActivity.this);
						}
					});
				}
			}
			if (homePageData.config != null) {
				if (!TextUtils.isEmpty(homePageData.config.title)) {
					titleText.setText(homePageData.config.title);
				} else {
					titleText.setText("莆田首届指尖博饼大赛");
				}
				if (!TextUtils.isEmpty(homePageData.config.bowl_img_url)) {
					// Runs off the UI thread and reports back only through messageHandler, since
					// it may not touch views itself.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								bowlImageBytes = ImageUtil2
										.downloadBytes(homePageData.config.bowl_img_url);
								// A null result is treated like an exception and shows the no-data
								// view.
								if (bowlImageBytes == null) {
									messageHandler.sendEmptyMessage(0);
								} else {
									messageHandler.sendEmptyMessage(1);
								}

							} catch (Exception e) {
								messageHandler.sendEmptyMessage(0);
								e.printStackTrace();
							}
						}
					}).start();

				}

			}

		}

	}

	/**
	 * Message 0 shows the no-data state; message 1 reveals the scroll view and bottom decoration.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示没有数据
				BoBingHomePageActivity.this.titleText.setText("");
				BoBingHomePageActivity.this.titleProgress
						.setVisibility(View.GONE);
				BoBingHomePageActivity.this.titleText
						.setVisibility(View.VISIBLE);
				BoBingHomePageActivity.this.progressLayout
						.setVisibility(View.GONE);
				BoBingHomePageActivity.this.noDataLayout
						.setVisibility(View.VISIBLE);
				break;
			// The title text is left as showHomePage set it.
			case 1:// 显示有数据
				BoBingHomePageActivity.this.titleProgress
						.setVisibility(View.GONE);
				BoBingHomePageActivity.this.titleText
						.setVisibility(View.VISIBLE);
				BoBingHomePageActivity.this.progressLayout
						.setVisibility(View.GONE);
				BoBingHomePageActivity.this.bobingScroll
						.setVisibility(View.VISIBLE);
				BoBingHomePageActivity.this.decorateBottomView
						.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 高亮某个Point
	 * 
	 * @param index
	 */
	public void highlightPoint(int index) {
		// Swaps the focus drawable from the old dot to the new one. With three dots, currentPoint
		// 0 and index 2, dot 0 blurs, dot 2 gains focus, and currentPoint becomes 2. With index 5,
		// getChildAt returns null, so nothing changes.
		if (pointLayout != null) {
			ImageView temp = (ImageView) pointLayout
					.getChildAt(this.currentPoint);
			ImageView current = (ImageView) pointLayout.getChildAt(index);
			if (temp != null && current != null) {
				temp.setBackgroundResource(R.drawable.banner_dian_blur);
				current.setBackgroundResource(R.drawable.banner_dian_focus);
				this.currentPoint = index;

			}
		}
	}

	/**
	 * Calls the same index service but only rewrites the four score labels; banner, title and view
	 * states are left alone, and a failed request changes nothing.
	 */
	private void refreshScores() {
		HashMap<String, Object> params = new HashMap<>();
		ApiClient.postAsync(
				RequestEncoder.encode(ServiceInterface.index, params),
				ServiceInterface.index, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String json = content;
						if (!TextUtils.isEmpty(content))
							json = RequestEncoder.decode(content);
						ResultBO resultBO = ApiHelper.fromJson(json,
								ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								homePageData = ApiHelper.fromJson(
										resultBO.getResultData(),
										BobingHomePageBO.class);
								// Replaces homePageData, so a later begin press uses this
								// response's config.
								if (homePageData != null) {
									BoBingHomePageActivity.this.todayHighestText
											.setText("今日最高分数："
													+ homePageData.max_score
													+ "分");
									BoBingHomePageActivity.this.myScoreText
											.setText("您今日分数："
													+ homePageData.my_score
													+ "分");
									BoBingHomePageActivity.this.myRankText
											.setText("您今日排名：第"
													+ homePageData.my_rank + "名");
									BoBingHomePageActivity.this.restTimesText
											.setText(homePageData.rest_num + "");
								}
							}
						}
					}
				});
	}
}
