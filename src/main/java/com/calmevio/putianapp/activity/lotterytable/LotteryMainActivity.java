/*
 * Runs the prize wheel screen. One enterWheel request fills the spins count, winners' marquee,
 * title and banner, and then the wheel is set up from passed-in, downloaded or default pictures. A
 * spin needs a login, no spin in progress and a set-up wheel. play asks the server for the prize,
 * the LotteryView turns to it and calls onRotateEnd, which shows the prize dialog and its share
 * sheet. The spinning and wheelReady flags guard this path, and a Timer steps the banner every 3 s
 * through RefreshTask and the main handler.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.lotterytable.LotteryView;
import com.calmevio.putianapp.lotterytable.RotateListener;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.LotteryMainBO;
import com.calmevio.putianapp.model.LotteryMainZYZBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 大转盘: enterWheel {} → LotteryMainBO (banner, wheel_config, spins left, winners' marquee). A spin asks the server
 * (playWheel {} → LotteryMainZYZBO: prize_info with prize_id, the wheel's sector 1..12, and the spins left); the wheel
 * (lotterytable.LotteryView) turns to that sector and onRotateEnd shows the prize (AdDialog, whose share button opens
 * the share sheet → LotteryShareActivity). getWheelNum refreshes the spins left on return from the other screens.
 * App.wheelSpinsLeft holds the spins left. Extras: "should_get_lottery_bmp" 0 with the wheel and pointer pictures as
 * "lotteryByte" and "pointerByte", 1 to download them from wheel_config.
 */
public class LotteryMainActivity extends BaseActivity implements View.OnClickListener, RotateListener {

	/** Cleared by GuideGallery 3 s after a fling on the banner. */
	public static boolean skipNextTick = false;
	/** The banner task; GuideGallery switches it off while the user drags the banner. */
	public static RefreshTask refreshTask = null;

	private TitleBar titleBar;
	private GuideGallery adGallery;
	private TextView pointText;
	private TextView numText;
	private TextView logText;
	private TextView resultText;
	private LotteryView wheelView;
	private Button playButton;
	/**
	 * Holds enterWheel's parsed reply; onRotateEnd and the award button check it for null before
	 * reading wheel_config.
	 */
	private LotteryMainBO info;
	/**
	 * The last playWheel prize, kept after the spin so the share sheet opened from the dialog can
	 * still use it.
	 */
	private LotteryMainZYZBO prize;
	private List<AdBO> ads;
	/**
	 * True from the play request until onRotateEnd or a failed reply. It blocks a second spin and
	 * the spins refresh in onResume.
	 */
	private boolean spinning;
	/**
	 * Set once by setupWheel; it blocks a second setup and keeps taps from spinning until the
	 * wheel has its pictures.
	 */
	private boolean wheelReady;
	/**
	 * True only after enterWheel parses, so onResume does not refresh the spins before the first
	 * load.
	 */
	private boolean loaded;
	private Bitmap wheelBitmap;
	private Bitmap pointerBitmap;
	private Timer timer;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void initView() {
		setContentView(R.layout.games_lottery_main_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_lottery_main_title), this);
		titleBar.setBackButton(this);
		adGallery = (GuideGallery) findViewById(R.id.lottery_main_gallery);
		adGallery.setImageActivity(this);
		pointText = (TextView) findViewById(R.id.lottery_main_point_tv);
		numText = (TextView) findViewById(R.id.lottery_main_num_tv);
		logText = (TextView) findViewById(R.id.lottery_main_log_tv);
		resultText = (TextView) findViewById(R.id.lottery_main_result_tv);
		wheelView = (LotteryView) findViewById(R.id.lottery_main_wheel);
		wheelView.setRotateListener(this);
		wheelView.setOnClickListener(this);
		playButton = (Button) findViewById(R.id.lottery_main_play_btn);
		playButton.setOnClickListener(this);
		findViewById(R.id.lottery_main_award_btn).setOnClickListener(this);
		findViewById(R.id.lottery_main_rule_btn).setOnClickListener(this);
		findViewById(R.id.lottery_main_stores_btn).setOnClickListener(this);
		// The default of 1 means a missing extra leads to a download. With 0, a missing byte array
		// decodes to null, and a null wheel picture still triggers the download in enterWheel.
		if (getIntent().getIntExtra("should_get_lottery_bmp", 1) == 0) {
			wheelBitmap = decode(getIntent().getByteArrayExtra("lotteryByte"));
			pointerBitmap = decode(getIntent().getByteArrayExtra("pointerByte"));
		}
		refreshTask = new RefreshTask();
		timer = new Timer();
		// The first tick comes after 3000 ms and then every 3000 ms on the Timer's own thread.
		// RefreshTask therefore posts the banner step to the main handler, since views may only be
		// changed there.
		timer.scheduleAtFixedRate(refreshTask, 3000, 3000);
		enterWheel();
	}

	private static Bitmap decode(byte[] bytes) {
		// Null bytes give a null bitmap, which later means the downloaded or default picture is
		// used.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	protected void onResume() {
		super.onResume();
		skipNextTick = true;
		// Back from the store hall, a check-in or a share: the spins left may have changed.
		if (loaded && !spinning && isLoggedIn()) {
			loadWheelNum();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling stops the banner ticks so the task no longer posts steps once the screen
			// is gone.
			timer.cancel();
			timer = null;
		}
		wheelView.stopped = true;
		super.onDestroy();
	}

	/** Called by LotteryGalleryAdapter when the banner shows ad {@code position}. */
	public void selectPoint(int position) {
		if (ads != null && !ads.isEmpty()) {
			// The counter is 1-based: position 0 of 5 ads reads "1/5".
			pointText.setText((position + 1) + "/" + ads.size());
		}
	}

	/** Moves the banner on by one ad every tick unless the user is dragging it. */
	public class RefreshTask extends TimerTask {
		public volatile boolean enabled = true;

		@Override
		public void run() {
			// A disabled task skips exactly one tick and turns itself back on, so a drag delays
			// the next step by one period rather than stopping the banner.
			if (!enabled) {
				enabled = true;
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The banner moves only with two or more ads, by raising the selected position
					// by one.
					if (adGallery.getAdapter() != null && ads != null && ads.size() > 1) {
						adGallery.setSelection(adGallery.getSelectedItemPosition() + 1);
					}
				}
			});
		}
	}

	private void showNum(int num) {
		// Keeps the global count and the label equal each time it runs.
		App.wheelSpinsLeft = num;
		numText.setText(getString(R.string.screens_lottery_main_num, num));
	}

	/** Sends {@code service}; a -10 opens Login, another failure shows its message, result 1 goes to onOk. */
	private void post(ServiceInterface service, final Reply onOk) {
		// Every request from this screen is built with an empty parameter map.
		ApiClient.postAsync(RequestEncoder.encode(service, new HashMap<String, Object>()), service,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						// An unparseable reply counts as a failure, so failed() still runs and a
						// pending spin is released.
						if (resultBO == null) {
							onOk.failed();
							UiUtils.showNetworkError(LotteryMainActivity.this);
						} else if (resultBO.getResultId() == 1) {
							onOk.ok(resultBO);
						} else {
							onOk.failed();
							if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
								UiUtils.showMessage(LotteryMainActivity.this, resultBO.getResultMsg());
							}
							// A -10 shows its message first, then opens Login; failed() has
							// already run.
							if (resultBO.getResultId() == -10) {
								UiUtils.startIntent(LotteryMainActivity.this, new Intent(LotteryMainActivity.this, Login.class));
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						onOk.failed();
						UiUtils.showNetworkError(LotteryMainActivity.this);
					}
				});
	}

	/**
	 * failed does nothing by default; only play overrides it, to clear spinning.
	 */
	private abstract static class Reply {
		abstract void ok(ResultBO resultBO);

		void failed() {
		}
	}

	/** 大转盘首页 (enterWheel). */
	private void enterWheel() {
		post(ServiceInterface.enterWheel, new Reply() {
			@Override
			void ok(ResultBO resultBO) {
				info = ApiHelper.fromJson(resultBO.getResultData(), LotteryMainBO.class);
				if (info == null) {
					return;
				}
				// loaded is set only after a parsed reply, so a failed first load stops onResume
				// from refreshing the spins.
				loaded = true;
				showNum(info.wheel_num);
				logText.setText(info.prize_log_list);
				if (info.wheel_config != null && !TextUtils.isEmpty(info.wheel_config.title)) {
					titleBar.setTitle(info.wheel_config.title, LotteryMainActivity.this);
				}
				// Only the first ad group's pictures feed the banner.
				if (info.ad_info != null && !info.ad_info.isEmpty() && !info.ad_info.get(0).pics.isEmpty()) {
					ads = info.ad_info.get(0).pics;
					adGallery.setAdapter(new LotteryGalleryAdapter(LotteryMainActivity.this, ads));
					selectPoint(0);
				}
				// The wheel picture is downloaded when none came in the extras. With a passed
				// picture, or with no wheel_config, setup runs at once, using the defaults for any
				// missing picture.
				if (wheelBitmap == null && info.wheel_config != null) {
					downloadWheel(info.wheel_config.wheel_img, info.wheel_config.wheel_logo);
				} else {
					setupWheel();
				}
			}
		});
	}

	/** Fetches the wheel and pointer pictures, then sets the wheel up (with the default pictures for any that failed). */
	private void downloadWheel(final String wheelUrl, final String pointerUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the main thread because downloads block; an empty URL leaves that
				// bitmap null, so setupWheel uses the default.
				final Bitmap wheel = TextUtils.isEmpty(wheelUrl) ? null : ImageUtil2.downloadBitmap(wheelUrl);
				final Bitmap pointer = TextUtils.isEmpty(pointerUrl) ? null : ImageUtil2.downloadBitmap(pointerUrl);
				// Results go back to the main thread before the fields and the view are touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						wheelBitmap = wheel;
						pointerBitmap = pointer;
						setupWheel();
					}
				});
			}
		}).start();
	}

	private void setupWheel() {
		// Setup runs at most once. If the screen is finishing when a download returns, nothing is
		// set up.
		if (wheelReady || isFinishing()) {
			return;
		}
		wheelReady = true;
		Bitmap wheel = wheelBitmap != null ? wheelBitmap : BitmapFactory.decodeResource(getResources(), R.drawable.games_wheel_default);
		Bitmap pointer = pointerBitmap != null ? pointerBitmap : BitmapFactory.decodeResource(getResources(), R.drawable.games_wheel_pointer);
		// Before layout the view reports 0. The width then falls back to the screen width and the
		// height to that width, so a 1080-px-wide screen gives a 1080 × 1080 wheel.
		int w = wheelView.getWidth() > 0 ? wheelView.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int h = wheelView.getHeight() > 0 ? wheelView.getHeight() : w;
		wheelView.setup(this, w, h, wheel, pointer, BitmapFactory.decodeResource(getResources(), R.drawable.games_wheel_turn_left),
				BitmapFactory.decodeResource(getResources(), R.drawable.games_wheel_turn_right),
				BitmapFactory.decodeResource(getResources(), R.drawable.games_wheel_press));
	}

	/** 获取转转盘次数 (getWheelNum). */
	private void loadWheelNum() {
		post(ServiceInterface.getWheelNum, new Reply() {
			@Override
			void ok(ResultBO resultBO) {
				LotteryMainZYZBO num = ApiHelper.fromJson(resultBO.getResultData(), LotteryMainZYZBO.class);
				if (num != null) {
					showNum(num.wheel_num);
				}
			}
		});
	}

	/** 转一转 (playWheel): the wheel turns to the sector of the prize the server drew. */
	private void play() {
		// Set before the request, so onClick ignores a second tap during the network wait.
		spinning = true;
		resultText.setText("");
		post(ServiceInterface.playWheel, new Reply() {
			@Override
			void ok(ResultBO resultBO) {
				LotteryMainZYZBO reply = ApiHelper.fromJson(resultBO.getResultData(), LotteryMainZYZBO.class);
				// A reply without a prize clears spinning so the user can try again; the count
				// label is left as it was.
				if (reply == null || reply.prize_info == null) {
					spinning = false;
					return;
				}
				prize = reply.prize_info;
				// The new count is stored now but shown only in onRotateEnd, so the label changes
				// when the wheel stops.
				App.wheelSpinsLeft = reply.wheel_num;
				// If the wheel cannot start turning, onRotateEnd runs at once, so spinning is
				// still cleared and the prize still shown.
				if (!wheelView.startRotate(false, prize.prize_id)) {
					onRotateEnd();
				}
			}

			@Override
			void failed() {
				spinning = false;
			}
		});
	}

	@Override
	public void onRotateEnd() {
		spinning = false;
		showNum(App.wheelSpinsLeft);
		// Spinning and the count are updated first; the dialog is skipped when there is no prize
		// or the screen is closing.
		if (prize == null || isFinishing()) {
			return;
		}
		resultText.setText(prize.prize_name);
		// A one-element array lets the button listeners, which are created before the dialog
		// exists, dismiss it.
		final AdDialog[] dialog = new AdDialog[1];
		// The pop picture shows only when wheel_config has a non-empty wheel_pop_logo.
		String pop = info != null && info.wheel_config != null ? info.wheel_config.wheel_pop_logo : null;
		dialog[0] = new AdDialog(this, prize.prize_name, !TextUtils.isEmpty(pop), pop, prize.pop_text, true,
				getString(R.string.games_share), getString(R.string.screens2_bobing_main_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
						showShare();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
					}
				}, null, null);
		dialog[0].show();
	}

	@Override
	public void onRotating(boolean isStart) {
	}

	private SharePopupWindow sharePopup;

	/** The share sheet for the last prize: sina 1, tencent 2, weixin 3, circle 4, moments 5 → LotteryShareActivity. */
	private void showShare() {
		sharePopup = new SharePopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View row) {
				sharePopup.dismiss();
				String shareType = row.getId() == R.id.layout_sina ? "1" : row.getId() == R.id.layout_tencent ? "2"
						: row.getId() == R.id.layout_weixin ? "3" : row.getId() == R.id.layout_friend ? "4" : "5";
				Intent intent = new Intent(LotteryMainActivity.this, LotteryShareActivity.class);
				intent.putExtra("share_type", shareType);
				// isSend is 0 for a prize share, while the store share sends 1.
				intent.putExtra("isSend", 0);
				// With no prize, the share screen opens with only the type and isSend.
				if (prize != null) {
					intent.putExtra("mContent", prize.shareText);
					intent.putExtra("mShareTitle", prize.shareTitle);
					intent.putExtra("imageurl", prize.shareImg);
					intent.putExtra("linkurl", prize.shareLink);
					intent.putExtra("typeishadurl", TextUtils.isEmpty(prize.shareLink) ? 0 : 1);
				}
				UiUtils.startIntent(LotteryMainActivity.this, intent);
			}
		});
		sharePopup.showAtLocation(playButton, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_main_play_btn:
		case R.id.lottery_main_wheel:
			// The button and the wheel both spin. When logged in, taps during a spin or before
			// setup are ignored.
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
			} else if (!spinning && wheelReady) {
				play();
			}
			break;
		case R.id.lottery_main_award_btn:
			Intent award = new Intent(this, LotteryMyAwardActivity.class);
			if (info != null && info.wheel_config != null) {
				// The wheel settings are passed only once loaded; the award screen opens either
				// way.
				award.putExtra("lotterySettingInfoBO", info.wheel_config);
			}
			UiUtils.startIntent(this, award);
			break;
		case R.id.lottery_main_rule_btn:
			UiUtils.startIntent(this, new Intent(this, LotteryRuleActivity.class));
			break;
		case R.id.lottery_main_stores_btn:
			UiUtils.startIntent(this, new Intent(this, LotteryDealersActivity.class));
			break;
		default:
			break;
		}
	}
}
