/*
 * Runs the 博饼 dice game screen: the server decides each throw and the Dices view animates it. roll
 * marks the screen as rolling and posts rollDice, and its reply fills result, the ad banner and
 * the dice text before the dice start. When Dices calls onRollFinished, the result is shown on the
 * main thread and the rolling flag clears, then the throw is reported back. A Timer-driven
 * ScrollTask advances the banner every three seconds, and GuideGallery can pause it through the
 * static scrollTask. Share and rank screens get the optional settings object passed on.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.bobing.Dices;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.BobingMainBO;
import com.calmevio.putianapp.model.BobingSettingInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 博饼: each throw asks the server (rollDice {} → BobingMainBO: dice_data with six faces 1..6, prie_name, score,
 * score_total, rest_num, pre_id, ad_info); the dice (bobing.Dices) roll to those faces, and when they have settled
 * onRollFinished shows the result (CustomDialog, whose share button opens the share sheet) and syncs it
 * (submitRollDiceData {pre_id}). Extras: "bobingSettingInfoBO" and the bowl image "wanBmp", both optional. The
 * buttons open the day's and the week's ranks and my wins.
 */
public class BoBingMainActivity extends BaseActivity implements View.OnClickListener {

	/** Cleared by GuideGallery 3 s after a fling on the banner. */
	public static boolean resumeFlag = false;
	/** The banner task; GuideGallery switches it off while the user drags the banner. */
	public static ScrollTask scrollTask = null;

	private TitleBar titleBar;
	private GuideGallery adGallery;
	private TextView galleryIndexText;
	private Dices dices;
	/**
	 * Decoded once from the "wanBmp" extra; null means the dice use their default background.
	 */
	private Bitmap bowl;
	private TextView diceText;
	private TextView resultText;
	private Button rollButton;
	private BobingSettingInfoBO settingInfo;
	/**
	 * The last rollDice reply; the result dialog, the share extras and submit all read it.
	 */
	private BobingMainBO result;
	/**
	 * Set once by showAds from the first throw's ad_info and never replaced afterwards.
	 */
	private List<AdBO> ads;
	/**
	 * True from roll until showResult or a failed reply; while it is set, taps on the roll button
	 * are ignored.
	 */
	private boolean rolling;
	private Timer timer;
	/**
	 * Main-thread handler used by the timer thread and the dice callback to touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void initView() {
		setContentView(R.layout.bo_bing_main_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		adGallery = (GuideGallery) findViewById(R.id.bobing_main_gallery);
		adGallery.setImageActivity(this);
		galleryIndexText = (TextView) findViewById(R.id.bobing_main_gallery_index_tv);
		dices = (Dices) findViewById(R.id.bobing_main_dices);
		diceText = (TextView) findViewById(R.id.bobing_main_dice_tv);
		resultText = (TextView) findViewById(R.id.bobing_main_result_tv);
		rollButton = (Button) findViewById(R.id.bobing_main_roll_btn);
		rollButton.setOnClickListener(this);
		findViewById(R.id.bobing_main_rank_btn).setOnClickListener(this);
		findViewById(R.id.bobing_main_week_btn).setOnClickListener(this);
		findViewById(R.id.bobing_main_wins_btn).setOnClickListener(this);
		findViewById(R.id.bobing_main_share_btn).setOnClickListener(this);
		settingInfo = (BobingSettingInfoBO) getIntent().getSerializableExtra("bobingSettingInfoBO");
		// Falls back to the built-in title when the settings are missing or their title is empty.
		String title = settingInfo != null && !TextUtils.isEmpty(settingInfo.title) ? settingInfo.title
				: getString(R.string.screens2_bobing_main_title);
		titleBar.setTitle(title, this);
		titleBar.setBackButton(this);
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.ad_text)) {
			resultText.setText(settingInfo.ad_text);
		}
		byte[] bowlBytes = getIntent().getByteArrayExtra("wanBmp");
		if (bowlBytes != null) {
			bowl = BitmapFactory.decodeByteArray(bowlBytes, 0, bowlBytes.length);
		}
		// Posted so setupDices runs after layout, when the view usually has its real size.
		dices.post(new Runnable() {
			@Override
			public void run() {
				setupDices();
			}
		});
		scrollTask = new ScrollTask();
		timer = new Timer();
		// First move after 3 s, then one move every 3 s, on the Timer's own thread.
		timer.scheduleAtFixedRate(scrollTask, 3000, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every return to the screen; GuideGallery clears it as described on the field.
		resumeFlag = true;
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling stops ScrollTask, so it no longer posts banner moves after the screen is
			// gone.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/** Called by MainAdGalleryAdapter when the banner shows ad {@code position}. */
	public void highlightPoint(int position) {
		if (ads != null && !ads.isEmpty()) {
			// One-based counter, e.g. position 0 of 3 ads shows "1/3".
			galleryIndexText.setText((position + 1) + "/" + ads.size());
		}
	}

	/** Moves the banner on by one ad every tick unless the user is dragging it. */
	public class ScrollTask extends TimerTask {
		public volatile boolean enabled = true;

		@Override
		public void run() {
			// A disabled tick is skipped once and the task re-enables itself, so scrolling resumes
			// on the next tick.
			if (!enabled) {
				enabled = true;
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread; the banner moves only when it has an adapter and
					// more than one ad.
					if (adGallery.getAdapter() != null && ads != null && ads.size() > 1) {
						adGallery.setSelection(adGallery.getSelectedItemPosition() + 1);
					}
				}
			});
		}
	}

	private boolean dicesReady;

	/** Lays the dice out over the bowl (the "wanBmp" picture, else the default one) once the view has its size. */
	private void setupDices() {
		// Guards against a second layout, since roll also calls this in case the posted setup has
		// not run yet.
		if (dicesReady) {
			return;
		}
		// A view without a size yet falls back to the screen width and half the screen height. An
		// eighth of each is also passed to setup, e.g. 1080 → 135.
		int w = dices.getWidth() > 0 ? dices.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int h = dices.getHeight() > 0 ? dices.getHeight() : getResources().getDisplayMetrics().heightPixels / 2;
		dices.setup(w, h, w / 8, h / 8, bowl != null ? bowl : dices.defaultBackground);
		dicesReady = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bobing_main_roll_btn:
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			// The login check comes first; while a throw is in progress, further taps are ignored.
			if (!rolling) {
				roll();
			}
			break;
		case R.id.bobing_main_rank_btn:
			openWithSetting(BoBingJifenInquiryActivity.class);
			break;
		case R.id.bobing_main_week_btn:
			openWithSetting(BoBingJifenInquiryWeekActivity.class);
			break;
		case R.id.bobing_main_wins_btn:
			openWithSetting(BoBingWinnersInquiryActivity.class);
			break;
		case R.id.bobing_main_share_btn:
			showShare();
			break;
		default:
			break;
		}
	}

	private void openWithSetting(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		if (settingInfo != null) {
			intent.putExtra("bobingSettingInfoBO", settingInfo);
		}
		UiUtils.startIntent(this, intent);
	}

	/**
	 * Kept in a field so the row listener created inside showShare can dismiss the popup.
	 */
	private SharePopupWindow sharePopup;

	/** The share sheet for the last throw: sina 1, tencent 2, weixin 3, circle 4, moments 5 go to BobingShareActivity; SMS to the messages app. */
	private void showShare() {
		sharePopup = new SharePopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View row) {
				sharePopup.dismiss();
				// Share text priority: the throw's shareText, else the settings' ad_text, else the
				// screen title.
				String text = result != null && !TextUtils.isEmpty(result.shareText) ? result.shareText
						: settingInfo != null ? settingInfo.ad_text : getString(R.string.screens2_bobing_main_title);
				if (row.getId() == R.id.layout_duanxin) {
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					sms.putExtra("sms_body", text);
					UiUtils.startIntent(BoBingMainActivity.this, sms);
					return;
				}
				String shareType = row.getId() == R.id.layout_sina ? "1" : row.getId() == R.id.layout_tencent ? "2"
						: row.getId() == R.id.layout_weixin ? "3" : row.getId() == R.id.layout_friend ? "4" : "5";
				Intent intent = new Intent(BoBingMainActivity.this, BobingShareActivity.class);
				intent.putExtra("share_type", shareType);
				intent.putExtra("mContent", text);
				intent.putExtra("module", 11);
				intent.putExtra("isSend", 1);
				if (result != null) {
					intent.putExtra("relationId", result.pre_id);
					intent.putExtra("mShareTitle", result.shareTitle);
					intent.putExtra("imageurl", result.shareImg);
					intent.putExtra("linkurl", result.shareLink);
					// Tells the share screen whether a link was supplied: 1 when shareLink is
					// non-empty, else 0.
					intent.putExtra("typeishadurl", TextUtils.isEmpty(result.shareLink) ? 0 : 1);
				}
				startActivityForResult(intent, 1);
			}
		});
		sharePopup.showAtLocation(rollButton, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 88: the server credited the share (one more throw); the home page reloads its numbers.
		if (resultCode == 88) {
			// Reset only for result code 88; other results from the share screen are ignored.
			App.bobingScoresLoaded = 0;
		}
	}

	/** 摇骰子 (rollDice): the server throws the six dice. */
	private void roll() {
		rolling = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// rollDice is posted with an empty parameter map.
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.rollDice, params), ServiceInterface.rollDice,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						// Every path below that doesn't start the dice clears rolling, so the
						// button works again.
						if (resultBO == null) {
							rolling = false;
							UiUtils.showNetworkError(BoBingMainActivity.this);
						} else if (resultBO.getResultId() == 1) {
							result = ApiHelper.fromJson(resultBO.getResultData(), BobingMainBO.class);
							// An unparseable result clears rolling silently, with no message
							// shown.
							if (result == null) {
								rolling = false;
								return;
							}
							showAds(result.ad_info);
							diceText.setText(getString(R.string.screens2_bobing_main_dice, faces(result.dice_data)));
							setupDices();
							// The dice text and the roll both come from dice_data, e.g.
							// "[3,1,6,6,2,4]" → "3 1 6 6 2 4" → {3,1,6,6,2,4}.
							dices.roll(diceFaces(faces(result.dice_data)));
						} else {
							rolling = false;
							// -10 sends the user to Login; other failures show the server's
							// message if it has one.
							if (resultBO.getResultId() == -10) {
								UiUtils.startIntent(BoBingMainActivity.this, new Intent(BoBingMainActivity.this, Login.class));
							} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
								UiUtils.showMessage(BoBingMainActivity.this, resultBO.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						rolling = false;
						UiUtils.showNetworkError(BoBingMainActivity.this);
					}
				});
	}

	/** The six faces (1..6) found in dice_data, space separated. */
	private String faces(String diceData) {
		StringBuilder text = new StringBuilder();
		if (diceData != null) {
			for (int i = 0; i < diceData.length(); i++) {
				char c = diceData.charAt(i);
				if (c >= '1' && c <= '6') {
					// Keeps only the characters '1' to '6', separated by single spaces; all other
					// characters are dropped.
					text.append(text.length() > 0 ? " " : "").append(c);
				}
			}
		}
		return text.toString();
	}

	private static int[] diceFaces(String faces) {
		String[] parts = faces.split(" ");
		int[] values = new int[parts.length];
		// An empty string splits into one empty part, so the loop is skipped and the result is a
		// single 0.
		for (int i = 0; i < parts.length && !faces.isEmpty(); i++) {
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	private void showAds(List<AdBO> adInfo) {
		// The banner is filled only once, from the first throw that carries ads.
		if (ads != null || adInfo == null || adInfo.isEmpty()) {
			return;
		}
		// When the first ad carries a non-empty pics list, that list becomes the banner; otherwise
		// ad_info itself is used.
		ads = adInfo.get(0).pics != null && !adInfo.get(0).pics.isEmpty() ? adInfo.get(0).pics : adInfo;
		adGallery.setAdapter(new MainAdGalleryAdapter(this, ads));
		highlightPoint(0);
	}

	/** Called when the dice have settled (bobing.Dices calls it from its draw thread). */
	public void onRollFinished() {
		// Dices calls this from its draw thread, so the views are updated through the main-thread
		// handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showResult();
			}
		});
	}

	private void showResult() {
		// Cleared before the checks so another throw is possible even when nothing is shown.
		rolling = false;
		if (result == null || isFinishing()) {
			return;
		}
		resultText.setText(getString(R.string.screens2_bobing_main_result,
				result.prie_name == null ? "" : result.prie_name, result.score, result.score_total, result.rest_num));
		String adName = ads != null && !ads.isEmpty() ? ads.get(0).title : null;
		// One-element array so the button listeners can refer to the dialog being built.
		final CustomDialog[] dialog = new CustomDialog[1];
		dialog[0] = new CustomDialog(this, adName, false, null, result.prie_name, true,
				String.valueOf(result.score), String.valueOf(result.score_total), true, String.valueOf(result.rest_num),
				true, getString(R.string.games_share), getString(R.string.screens2_bobing_main_ok), new View.OnClickListener() {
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
		// The throw is reported once it has been shown, using the pre_id from rollDice.
		submit(result.pre_id);
	}

	/** 博饼完成同步数据 (submitRollDiceData {pre_id}); the home page reloads its scores afterwards. */
	private void submit(int preId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pre_id", preId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.submitRollDiceData, params), ServiceInterface.submitRollDiceData,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(BoBingMainActivity.this);
						} else if (resultBO.getResultId() == 1) {
							// After a successful sync the home page reloads its scores; other
							// replies leave that flag alone.
							App.bobingScoresLoaded = 0;
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(BoBingMainActivity.this, new Intent(BoBingMainActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(BoBingMainActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(BoBingMainActivity.this);
					}
				});
	}
}
