/*
 * Shows one store's sign-in offer and lets the user spend coins to sign in for its gift. initView
 * binds the views, starts the banner rotation and requests the sign info for the intent's
 * store_id; the response fills the rule text, claimed-versus-stock bar, store name, banner gallery
 * with dot indicators and rule picture. The sign button asks for confirmation, then posts the sign
 * request in a SignRequestTask whose result updates the counts locally and opens a follow-up
 * dialog. The banner advances every 3 s through a Timer task that blocks while its ready flag is
 * false; a poll thread wakes it every 1.5 s when timerResumeFlag has been cleared, and onDestroy
 * stops both.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.CoinDesc;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.LotteryStoreSignBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.widget.ConfirmDialog4;
import com.calmevio.putianapp.widget.ResultDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryDealersSignActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private int storeId;
	/* 判断广告轮播是否结束 */
	private boolean finished = false;
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Polls until finished is set, releasing a blocked timerTask whenever timerResumeFlag was
	 * cleared since the previous poll.
	 */
	private Thread pollThread = null;
	/**
	 * Scheduled once in initView; onDestroy cancels it and sets it to null.
	 */
	Timer timer = new Timer();
	/* 无限轮播用到的定时任务 */
	public static SignRefreshTask timerTask = null;
	/**
	 * Read and then reset to true by pollThread on every poll, so only a clear made since the last
	 * poll wakes the task.
	 */
	public static boolean timerResumeFlag = true;

	private ScrollView contentScroll;
	private LinearLayout pointContainer;
	/* 当前广告所在容器的下标值,默认从0开始 */
	private int currentPoint = 0;
	public GuideGallery adGallery;
	private ImageView backImage;
	private Button signButton;
	private LinearLayout progressLayout;
	private ImageView signRulePic;
	private LinearLayout noDataLayout;
	private TextView titleText;
	private ProgressBar titleProgress;
	private TextView ruleText;
	private ProgressBar remandProgress;
	private TextView remandText;
	private TextView signNumberText;

	private LotteryStoreSignBO signInfo;
	private ConfirmDialog4 confirmDialog;
	private ResultDialog resultDialog;

	private DisplayMetrics dm;
	private DisplayImageOptions imageOptions;
	List<AdBO> adList;

	@Override
	protected void initView() {
		setContentView(R.layout.lottery_sign_layout);
		// -1 when the extra is absent; it is sent to both endpoints as it stands.
		storeId = getIntent().getIntExtra("store_id",-1);
		
		context = this;
		// Screen metrics kept for sizing the rule picture once it has loaded.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The loading drawable stands in while loading, for an empty URI and on failure; RGB_565
		// uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loding)
		.showImageForEmptyUri(R.drawable.loding)
		.showImageOnFail(R.drawable.loding) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		bindInfoViews();
		bindContentViews();
		// The first tick comes 3000 ms after scheduling, then one every 3000 ms.
		timerTask = new SignRefreshTask();
		timer.scheduleAtFixedRate(timerTask, 3000, 3000);
		pollThread = new Thread() {
			public void run() {
				while (!finished) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (timerTask != null) {
						// notifyAll must be called while holding the task's monitor, otherwise it
						// throws IllegalMonitorStateException.
						synchronized (timerTask) {
							if (timerResumeFlag == false) {
								timerTask.ready = true;
								timerTask.notifyAll();
							}
						}
					}
					timerResumeFlag = true;// 回复默认状态
				}
			}
		};
		pollThread.start();

		// Called last because its callback writes to the views bound above.
		loadSignInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Ends pollThread's loop after its current 1.5 s sleep.
		finished = true;
		// Wakes a task blocked in wait() so that its run can return.
		if (timerTask != null) {
			synchronized (timerTask) {
				timerTask.ready = true;
				timerTask.notifyAll();
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void bindInfoViews() {
		backImage = (ImageView) findViewById(R.id.titlebarback_iv);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(LotteryDealersSignActivity.this);
			}
		});
		titleProgress = (ProgressBar) findViewById(R.id.titlebar_pb);
		titleText = (TextView) findViewById(R.id.titlename_tv);
		
		// 广告栏
		adGallery = (GuideGallery) findViewById(R.id.image_wall_gallery);
		adGallery.setImageActivity(this);
		pointContainer = (LinearLayout) findViewById(R.id.gallery_point_linear);
		ruleText = (TextView) findViewById(R.id.rule_tv);
		remandProgress = (ProgressBar) findViewById(R.id.remand_progress);
		remandText = (TextView) findViewById(R.id.remand_tv);
		signNumberText = (TextView) findViewById(R.id.sign_number);
	}

	private void bindContentViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		contentScroll=(ScrollView)findViewById(R.id.lottery_sv);
		signRulePic=(ImageView)findViewById(R.id.img_2);
		signButton=(Button)findViewById(R.id.sign_btn);
		signButton.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_btn: 
			showSignConfirmDialog();
			break;
		}
	}

	/**
	 * Built only once signInfo is loaded; the text names the coin cost (gold_cost) and the gift.
	 */
	private void showSignConfirmDialog(){
		confirmDialog = null;
		// Nothing is shown until signInfo and its store_sign_info have been loaded.
		if(signInfo==null||signInfo.store_sign_info==null){
			return;
		}
		confirmDialog = new ConfirmDialog4(this, "确认扣取"+signInfo.store_sign_info.gold_cost+"个惠币签到领取"+ signInfo.store_sign_info.sign_gift_name +"吗？" , null, "确认", "取消" , new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming starts the sign request; the dialog is then dismissed without waiting
				// for the result.
				new SignRequestTask(LotteryDealersSignActivity.this, R.string.posting_data, R.string.posting_data_fail).execute();
				confirmDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}
	
	/**
	 * The left button clears two App flags before opening LotteryMainActivity with
	 * should_get_lottery_bmp set to 1.
	 */
	private void showSignSuccessDialog(String message){
		resultDialog = null;
		resultDialog = new ResultDialog(this, message , null, "去转盘 ", "继续浏览", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.lotteryLoginPending=false;
				App.isLoadingMore=false;
				Intent intent=new Intent(LotteryDealersSignActivity.this,LotteryMainActivity.class);
				intent.putExtra("should_get_lottery_bmp", 1);
				UiUtils.startIntent(LotteryDealersSignActivity.this,intent);
				resultDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});
		resultDialog.show();
	}
	
	private void showNotEnoughCouponDialog(String message){
		resultDialog = null;
		resultDialog = new ResultDialog(this, message , null, "我要获取", "继续浏览", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// App.coinDescReload is set to 1 before the coin description screen opens.
				App.coinDescReload = 1;
				UiUtils.startIntent(LotteryDealersSignActivity.this,new Intent(LotteryDealersSignActivity.this, CoinDesc.class));
				resultDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});
		resultDialog.show();
	}
	
	/**
	 * Posts the encoded store_id; the response is decoded only when it is non-empty, parsed as a
	 * ResultBO, and its result data is parsed again as LotteryStoreSignBO.
	 */
	private void loadSignInfo() {
		ServiceInterface signUrl = ServiceInterface.storeSign;
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("store_id", storeId);
		String paramsJson = RequestEncoder.encode(signUrl, params);
		ApiClient.postAsync(paramsJson, signUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					content = RequestEncoder.decode(content);
				}
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if(result!=null){
					signInfo=ApiHelper.fromJson(result.getResultData(), LotteryStoreSignBO.class);
					if(signInfo!=null){
						fillSignInfo();
						// The loading layout is swapped for the content only when the parse
						// succeeds.
						progressLayout.setVisibility(View.GONE);
						contentScroll.setVisibility(View.VISIBLE);
					}else{
						UiUtils.closeActivity(LotteryDealersSignActivity.this);
						UiUtils.showMessage(LotteryDealersSignActivity.this, "加载数据失败，请重新进入");
					}
					// Checked after the data branch, so a -10 result shows the server message,
					// opens Login and closes this screen.
					if (result.getResultId() == -10) {
						UiUtils.showMessage(LotteryDealersSignActivity.this,
								result.getResultMsg());
						UiUtils.startIntent(LotteryDealersSignActivity.this, new Intent(
								LotteryDealersSignActivity.this, Login.class));
						UiUtils.closeActivity(LotteryDealersSignActivity.this);
					}
				}else{
					UiUtils.closeActivity(LotteryDealersSignActivity.this);
					UiUtils.showMessage(LotteryDealersSignActivity.this, "加载数据失败，请重新进入");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				UiUtils.closeActivity(LotteryDealersSignActivity.this);
				UiUtils.showMessage(LotteryDealersSignActivity.this, "加载数据失败，请重新进入");
				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable error) {
				UiUtils.closeActivity(LotteryDealersSignActivity.this);
				UiUtils.showMessage(LotteryDealersSignActivity.this, "加载数据失败，请重新进入");
				super.onFailure(error);
			}
		});
		
	}
	
	/**
	 * Returns early while signInfo or store_sign_info is null, leaving every view as initialised.
	 */
	private void fillSignInfo(){
		if(signInfo==null||signInfo.store_sign_info==null){
			return;
		}
		if(!TextUtils.isEmpty(signInfo.store_sign_info.sign_rule)){
			ruleText.setText(signInfo.store_sign_info.sign_rule);
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signNumberText
				.getLayoutParams();
		// Claimed share of stock, e.g. sign_num 30 and storage 100 give 0.3; the division is in
		// float, so a storage of 0 does not throw.
		float ratio=((float)signInfo.store_sign_info.sign_num) / signInfo.store_sign_info.storage;
		// Track width in pixels is the screen width less 220, e.g. 720 gives 500.
		float barWidth=  getWindowManager().getDefaultDisplay().getWidth()-220;
		// With barWidth 500, ratio 0.3 puts the label at 150 px, while ratio 0.8 gives 400 - 20 =
		// 380 so the label moves back from the right end.
		int leftMargin = ratio < 0.7 ? (int)(ratio*barWidth) : (int)(ratio*barWidth)-20;
		// Changes the label's existing layout params object in place.
		params.setMargins(leftMargin, 0, 0, 0);
		signNumberText.setText(""+signInfo.store_sign_info.sign_num);
		remandProgress.setMax(signInfo.store_sign_info.storage);
		remandProgress.setProgress(signInfo.store_sign_info.sign_num);
		// Remaining stock, e.g. 100 - 30 shows 70.
		remandText.setText("剩余"+(signInfo.store_sign_info.storage-signInfo.store_sign_info.sign_num));
		// store_info is checked for null, like store_sign_info above.
		if(signInfo.store_info!=null&&!TextUtils.isEmpty(signInfo.store_info.store_name)){
			// The title spinner stays visible when the store name is empty.
			titleProgress.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(signInfo.store_info.store_name);
		}
		
		// Only the pictures of the first ad_info entry feed the gallery.
		if (signInfo.ad_info != null && signInfo.ad_info.size() > 0) {
			if (signInfo.ad_info.get(0).pics != null && signInfo.ad_info.get(0).pics.size() > 0) {
				adList = signInfo.ad_info.get(0).pics;
				if (adList != null && adList.size() > 0) {
					SignGalleryAdapter adapter = new SignGalleryAdapter(this, adList);
					adGallery.setAdapter(adapter);
					// One dot per picture; the first is focused, matching currentPoint's starting
					// value of 0.
					for (int i = 0; i < adList.size(); i++) {
						ImageView p = new ImageView(this);
						if (i == 0) {
							// 为位点设置默认图片
							p.setBackgroundResource(R.drawable.banner_dian_focus);
						} else {
							p.setBackgroundResource(R.drawable.banner_dian_blur);
						}
						pointContainer.addView(p);
					}
					adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// The tapped position and the picture list are handed to AdRouter.
							AdRouter.route(position, adList, LotteryDealersSignActivity.this);
						}
					});
				}
			}
		}
		// The rule picture is requested only for a non-empty URL while App.networkReady is true;
		// otherwise its view is hidden.
		if(!TextUtils.isEmpty(signInfo.store_sign_info.sign_rule_pic)&&App.networkReady){
			App.imageLoader.displayImage(signInfo.store_sign_info.sign_rule_pic, signRulePic, imageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					DebugLogger.verbose("onLoadingFailed", "onLoadingFailed");

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					DebugLogger.verbose("onLoadingComplete", "complete");
					LinearLayout.LayoutParams imageNameParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The screen width is taken to dp, 20 dp is removed, and the result is
					// converted back to px to give the target width w.
					float dp = AppUtils.pxToDip(LotteryDealersSignActivity.this.context,
							LotteryDealersSignActivity.this.dm.widthPixels);
					int w = AppUtils.dipToPx(LotteryDealersSignActivity.this.context,
							(int) (dp - 20));
					float loadedImageWidth = arg2.getWidth();
					float loadedImageHeight = arg2.getHeight();
					DebugLogger.debug("putian", "loadedImageWidth"
							+ loadedImageWidth);
					DebugLogger.debug("putian", "loadedImageHeight"
							+ loadedImageHeight);
					// Example: w 680 and a 1360x400 bitmap give scale 2, so the height becomes 200
					// px plus 10 dp.
					float scale = loadedImageWidth / w;
					DebugLogger.debug("putian", "scale" + scale);
					int addImageWidth = w;
					int addImageHeight = (int) (loadedImageHeight / scale)
							+  AppUtils.dipToPx(
							LotteryDealersSignActivity.this.context, 10);
					imageNameParam.width = addImageWidth;
					imageNameParam.height = addImageHeight;
					DebugLogger.debug("putian", "addImageWidth"
							+ addImageWidth);
					DebugLogger.debug("putian", "addImageHeight"
							+ addImageHeight);
					// setMargins takes pixels, so this top margin is 10 px, not 10 dp.
					imageNameParam.setMargins(0, 10, 0, 0);
					imageNameParam.gravity = Gravity.CENTER;
					signRulePic.setLayoutParams(imageNameParam);
					signRulePic.setAdjustViewBounds(true);
					signRulePic.setMaxWidth(addImageWidth);
					signRulePic.setMaxHeight(addImageHeight);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					DebugLogger.verbose("onLoadingCancelled",
							"onLoadingCancelled");

				}
			});
		}else{
			signRulePic.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves focus from the dot at currentPoint to the dot at index; if either child is missing,
	 * nothing changes, including currentPoint.
	 */
	public void updateIndicator(int index) {
		if (pointContainer != null) {
			ImageView preImageView = (ImageView) pointContainer
					.getChildAt(currentPoint);
			ImageView curImageView = (ImageView) pointContainer
					.getChildAt(index);
			if (preImageView != null && curImageView != null) {
				preImageView.setBackgroundResource(R.drawable.banner_dian_blur);
				curImageView
						.setBackgroundResource(R.drawable.banner_dian_focus);
				currentPoint = index;
			}
		}
	}

	/* 检查用户是否已经登录 */
	private boolean isNotLoggedIn() {
		// A user id of 0 or below counts as not logged in.
		if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/** 专卖店签到广告栏轮播任务 */
	public class SignRefreshTask extends TimerTask {
		/**
		 * Volatile so that writes from pollThread and onDestroy are seen by the timer thread.
		 */
		public volatile boolean ready = true;

		@Override
		public void run() {
			synchronized (this) {
				// Blocks the timer thread while ready is false; wait() releases the monitor until
				// notifyAll, and the loop checks the flag again after each wake.
				while (!ready) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException ie) {
						// Clears the interrupt status so that the loop can check ready again.
						Thread.interrupted();
					}
				}
			}
			try {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Asks for the next position; the gallery itself is only changed on the main
				// thread through uiHandler.
				bundle.putInt("pos", adGallery.getSelectedItemPosition() + 1);
				msg.setData(bundle);
				msg.what = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor during activity construction, so it is
	 * bound to the main thread's looper.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			int position = 1;
			switch (msg.what) {
			case 1:
				position = msg.getData().getInt("pos");
				// Only what == 1 is handled; its pos comes from SignRefreshTask.
				adGallery.setSelection(position);
				break;
			}
		}
	};
	
	
	/**
	 * doInBackground's return value is passed to onResult, which casts it to ResultBO.
	 */
	private class SignRequestTask extends LoadingTask{

		public SignRequestTask(Context context, int resIdProgress, int resIdFailure) {
			super(context, resIdProgress, resIdFailure);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestSign(params);
		}
		
		@Override
		public void onResult(Object result) {
			onSignResult((ResultBO)result);
		}
		
		protected ResultBO requestSign(Object... requestParams){
			ServiceInterface signUrl = ServiceInterface.signStore;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("store_id", storeId);
			String paramsJson = RequestEncoder.encode(signUrl, params);
			// The synchronous response is parsed directly as a ResultBO, without the decode step
			// used in loadSignInfo.
			paramsJson = ApiClient.postSync(paramsJson, signUrl);
			return ApiHelper.fromJson(paramsJson, ResultBO.class);
		}
		
		/**
		 * resultId 1 means signed in, -1 means too few coins, and any other value shows the server
		 * message, with -10 also opening Login; a null result means no usable reply.
		 */
		public void onSignResult(ResultBO postResult){
			if(postResult!=null){
				if (postResult.getResultId() == 1) {
					// The button is disabled and the detail screen is flagged through
					// LotteryDealersDetialActivity.signCompleted.
					signButton.setEnabled(false);
					signButton.setBackgroundResource(R.drawable.btn_gred_nor);
					LotteryDealersDetialActivity.signCompleted = true;
					// Counts are advanced locally by one without reloading, e.g. storage 100 and
					// sign_num 30 show 69 remaining, progress 31 and label 31; signInfo itself is
					// not changed.
					remandText.setText("剩余"+(signInfo.store_sign_info.storage-signInfo.store_sign_info.sign_num-1));
					showSignSuccessDialog(postResult.getResultMsg());
					remandProgress.setProgress(signInfo.store_sign_info.sign_num+1);
					signNumberText.setText(""+(signInfo.store_sign_info.sign_num+1));
					try{
						JSONObject json = new JSONObject(postResult.getResultData());
						int wheelNum = json.getInt("wheel_num");
						// App.wheelSpinsLeft is overwritten only when wheel_num is at least 1. A missing
						// key throws JSONException, which is caught so the success UI is kept.
						if(wheelNum>=1){
							App.wheelSpinsLeft = wheelNum;
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(postResult.getResultId() == -1){
					showNotEnoughCouponDialog("惠币不足，无法完成签到领取"+ signInfo.store_sign_info.sign_gift_name +"活动");
				}else{
					UiUtils.showMessage(context, postResult.getResultMsg());
					if(postResult.getResultId()==-10){
						UiUtils.startIntent(LotteryDealersSignActivity.this, new Intent(LotteryDealersSignActivity.this, Login.class));
					}
				}
			}else{
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
			}
		}
		
	}
	
}
