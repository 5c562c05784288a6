/*
 * Runs a shake-to-draw prize screen. On creation it fetches the prize feed, which fills a
 * scrolling winners marquee, an ad banner with indicator dots, the title, the popup texts and a
 * cached background image; only after that is drawing enabled. A shake above the accelerometer
 * threshold, or a tap on the shake button, calls startDraw. startDraw unregisters the shake
 * listener and runs LuckyDrawTask; each outcome path in handleResult and onEmpty re-registers the
 * listener, the success path through the prize dialog's dismiss listener. A Timer advances the
 * banner every three seconds through scrollHandler, and a ticker thread uses the shared resumeFlag
 * to wake the ScrollTask that onPause held.
 */
package com.calmevio.putianapp.activity.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.PriseBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.LoadingCallbackTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.FontScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 摇钱树活动
 */
public class MoneyTreeActivity extends BaseActivity {
	/**晃动消息*/
	private static final int SHAKE_MESSAGE = 10;
	private static final int SCROLL_MESSAGE = 11;
	/**
	 * Index into priseList that PriseMarqueeRunnable steps once a second and wraps to 0 past the
	 * end.
	 */
	private int priseIndex;
	/**
	 * Static and shared with the ticker thread: onResume sets it false, and within about 1.5 s the
	 * ticker wakes ScrollTask and sets it back to true, so the wake happens once per resume.
	 */
	public static boolean resumeFlag = true;
	public GuideGallery bannerGallery;
	/** 当前选中的点的位置 */
	private int currentPosition = 0;
	private LinearLayout pointLayout; // DOT所在的布局
	private ImageView titleBackButton,backgroundImage;
	private ProgressBar titleProgressBar;
	private TextView titleNameText; // 标题名字
	private ImageView titleExplainButton; // 说明
	private Button coinChartsButton,shakeButton;
	private Bitmap backgroundBitmap;
	private DisplayMetrics displayMetrics;
	private FontScroll fontScroll;
	private Vibrator vibrator;
	private SensorManager sensorManager;
	private String drawSeq;
	/**
	 * Static so the ticker thread and the lifecycle methods reach the same task; onPause clears
	 * its ready flag to hold the banner still.
	 */
	public static ScrollTask scrollTask = null;
	private Thread tickThread = null;
	/**
	 * Set in onDestroy; ends the ticker thread's loop after its current sleep.
	 */
	private boolean destroyed = false;
	Timer timer = new Timer();
	/**
	 * Loop condition of PriseMarqueeRunnable.
	 */
	private boolean running = false;
	/**
	 * Static cached pool shared by all instances, used to run draw tasks on API 11 and above.
	 */
	private static ExecutorService taskExecutor = Executors.newCachedThreadPool();
	private ShareDialog prizeDialog;
	/**
	 * First entry of the prize feed; its button_text, module and link fields decide what the prize
	 * dialog's button says and does.
	 */
	private PriseBO currentPrise;
	/**
	 * Popup title and image from the first feed entry, passed to the prize dialog.
	 */
	private String popTitle,popImage;
	private List<PriseBO> priseList = new ArrayList<PriseBO>();
	/**
	 * Set when a draw response's message contains 摇奖次数; after that startDraw shows the limit
	 * message without sending a request.
	 */
	boolean dailyLimitReached = false;
	/**
	 * False only after a draw request returned null, so the next draw resends the same drawSeq;
	 * set back to true when a non-null result arrives.
	 */
	private boolean needNewSeq = true;
	/**
	 * Set by refreshView; until then startDraw does nothing.
	 */
	private boolean dataLoaded = false;
	/**
	 * Banner pictures from the first ad_info of the first feed entry; it stays null when the feed
	 * has none, which leaves the banner unset.
	 */
	List<AdBO> adList ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		// Screen size is measured before initViews, which decodes the stored background sampled to
		// these dimensions.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		setContentView(R.layout.activity_money_tree);
		initTitleBar();
		initViews();
		scrollTask = new ScrollTask();
		// First banner step comes 3 s after creation, then one every 3 s on the timer's thread.
		timer.scheduleAtFixedRate(scrollTask, 3*1000, 3*1000);
		// Ticker loop: every 1.5 s, if onResume has cleared resumeFlag, it marks the task ready
		// and calls notifyAll so a ScrollTask run blocked since onPause continues.
		tickThread = new Thread(){
            public void run(){
                while(!destroyed){
                        try {
                                Thread.sleep(1500);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        if(scrollTask != null){
                            synchronized(scrollTask){
                                    if(!resumeFlag){
                                            scrollTask.ready=true;
                                            scrollTask.notifyAll();
                                    }
                            }
                        }
                        resumeFlag = true;
                }
            }
        };
        tickThread.start();
        // The shake listener is registered in onResume, not here, so these services only need to
        // exist by then.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void initViews() {
		bannerGallery = (GuideGallery) this.findViewById(R.id.image_wall_gallery);
		bannerGallery.setImageActivity(this);
		// 点容器
		pointLayout = (LinearLayout) this.findViewById(R.id.gallery_point_linear);
		backgroundImage = (ImageView) findViewById(R.id.yaoqianshubg_iv);
		String backgroundPath = TencentTokenStore.getBackgroundPath(this);
		// An empty stored path means no background has been downloaded yet, so the bundled
		// drawable is used; a path whose decode yields null falls back the same way.
		if(TextUtils.isEmpty(backgroundPath)){
		    backgroundImage.setBackgroundResource(R.drawable.yaoqianshu_bg);
		}else{
            backgroundBitmap = ImageUtil2.decodeSampledBitmap(backgroundPath, displayMetrics.widthPixels, displayMetrics.heightPixels);
	        if(backgroundBitmap!=null){
	            backgroundImage.setImageBitmap(backgroundBitmap);
	        }else{
	            backgroundImage.setBackgroundResource(R.drawable.yaoqianshu_bg);
	        }
		}
		fontScroll = (FontScroll)findViewById(R.id.laba_scroll);
		shakeButton = (Button) findViewById(R.id.yaoyiyao);
		// Disabled until refreshView runs after the prize feed loads.
		shakeButton.setEnabled(false);
		shakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startDraw();
            }
        });
		coinChartsButton = (Button) findViewById(R.id.coincharts);
		coinChartsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MoneyTreeActivity.this, CoinExchange.class);
                UiUtils.startIntent(MoneyTreeActivity.this, intent);
            }
        });
	    // Request is made last so every view its callback touches is already bound.
	    loadPrizeData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 标题栏
		titleBackButton = (ImageView) findViewById(R.id.titlebarback_iv);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(MoneyTreeActivity.this);
			}
		});
		titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
		titleNameText = (TextView) findViewById(R.id.titlename_tv);
		titleExplainButton = (ImageView) findViewById(R.id.titlebarexplain_iv);
		titleExplainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoneyTreeActivity.this, MoneyTreeInstructionActivity.class);
				UiUtils.startIntent(MoneyTreeActivity.this, intent);
			}
		});
	}

	@Override
    protected void onDestroy() {
        // Teardown order: stop the marquee and free the background bitmap, then set destroyed
        // before waking ScrollTask, so a run blocked in wait returns and the ticker loop ends.
        // Cancelling the timer stops further runs, and clearing scrollHandler removes banner
        // messages already queued.
        if(fontScroll!=null&&fontScroll.scrolling){
            fontScroll.stopScroll();
        }
        if(backgroundBitmap!=null){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        destroyed = true;
        if(scrollTask!=null){
            synchronized(scrollTask){
                scrollTask.ready=true;
                scrollTask.notifyAll();
            }
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(scrollHandler!=null){
            scrollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
	protected void initView() {

	}

	@Override
	protected void onResume() {
	    super.onResume();
		// Accelerometer at normal rate; onPause unregisters it, so shakes are read only while the
		// screen is in the foreground.
		if(sensorManager!=null){
		    sensorManager.registerListener(shakeListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Cleared so the ticker thread wakes the ScrollTask that onPause held.
		resumeFlag = false;
	}

	@Override
	protected void onPause() {
	    super.onPause();
		if(sensorManager!=null){
		    sensorManager.unregisterListener(shakeListener);
		}
		// Next ScrollTask run blocks in wait until the ticker sees resumeFlag false after
		// onResume.
		scrollTask.ready=false;
	}
	
	private void unregisterShake(){
		if(sensorManager!=null){
			sensorManager.unregisterListener(shakeListener);
		}
	}
	
	private void registerShake(){
		if(sensorManager!=null){
		    sensorManager.registerListener(shakeListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	private void loadPrizeData(){
		// Posts empty params; a non-empty body is first decoded by RequestEncoder before JSON
		// parsing.
		ApiClient.postAsyncWithParams(new HashMap<String, Object>(), ServiceInterface.getAwardLogList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				result = !TextUtils.isEmpty(result) ? RequestEncoder.decode(result) : result;
				ResultBO rbo = ApiHelper.fromJson(result,ResultBO.class);
				// resultId 1 is success; -10 shows the message, opens Login and closes this
				// screen; any other id leaves the screen without data and with drawing disabled.
				if (rbo != null && rbo.getResultId()==1) {
					List<PriseBO> plist = ApiHelper.fromJsonList(rbo.getResultData(),
							new TypeToken<List<PriseBO>>(){}.getType());
					if (plist!=null && plist.size() > 0){
					    // Only the first entry supplies the page settings: ad pictures, popup
					    // texts, title (falling back to 摇钱树) and background version.
					    if(plist.get(0)!=null){
					        currentPrise = plist.get(0);
					        if(plist.get(0).ad_info!=null&&plist.get(0).ad_info.size()>0){
					            adList = plist.get(0).ad_info.get(0).pics;
					        }
					        popTitle = plist.get(0).pop_title;
					        popImage = plist.get(0).pop_img;
					        if(plist.get(0).title != null && !TextUtils.isEmpty(plist.get(0).title)){
	                            titleNameText.setText(plist.get(0).title);
	                        }else{
	                            titleNameText.setText("摇钱树");
	                        }
					        titleProgressBar.setVisibility(View.GONE);
		                    titleNameText.setVisibility(View.VISIBLE);
		                    int cacheVersion = TencentTokenStore.getBackgroundVersion(MoneyTreeActivity.this);
		                    final List<PriseBO> prises = plist;
		                    // Download and cache the new background when the server version is newer
		                    if(plist.get(0).code>cacheVersion){
		                        // The image is saved, then its path is stored, and only then its
		                        // version. A failed download therefore keeps the old version and
		                        // is retried on the next load. initViews reads the path only on
		                        // creation, so a new image shows on a later visit.
		                        new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ImageUtil2.downloadBitmap(prises.get(0).background_url);
                                        if(bitmap!=null){
                                            String savePath = ImageUtil2.saveBitmap(MoneyTreeActivity.this, "imageDownloadYqs", bitmap);
                                            TencentTokenStore.saveBackgroundPath(MoneyTreeActivity.this, savePath);
                                            if(bitmap!=null){
                                                bitmap.recycle();
                                            }
                                            TencentTokenStore.saveBackgroundVersion(MoneyTreeActivity.this, prises.get(0).code);
                                        }
                                    }
                                }).start();
		                    }
					    }
						// Every entry, the first included, feeds the marquee; refreshView then
						// enables drawing.
						priseList.addAll(plist);
						refreshView();
					}
					// Shown on every success response, even when the list is empty.
					UiUtils.showMessage(MoneyTreeActivity.this,"还剩"+rbo.restTryCount+"次摇奖机会");	
				}else if (rbo != null	&& rbo.getResultId()==-10) {
					UiUtils.showMessage(MoneyTreeActivity.this, rbo.getResultMsg());
					Intent intent = new Intent(MoneyTreeActivity.this, Login.class);
					UiUtils.startIntent(MoneyTreeActivity.this, intent);
					UiUtils.closeActivity(MoneyTreeActivity.this);
				}
			}
	    });
	}
	
	/**
	 * Joins entries as name + 获得奖励 + prize followed by five spaces, plus optional trumpet text
	 * with its own five spaces, then cuts the final five-space separator. For one entry with name
	 * A and prize B and no trumpet, "A获得奖励B     " becomes "A获得奖励B".
	 */
	protected String buildScrollText(List<PriseBO> list) {
		String result = "";
		for (PriseBO pbo : list) {
			result += pbo.priseUserName+"获得奖励";
			result += pbo.priseName;
			result += "     ";
			if(pbo.trumpet_content!=null&&!TextUtils.isEmpty(pbo.trumpet_content)){
			    result += pbo.trumpet_content;
			    result += "     ";
			}
		}
		int len = result.length();
		result = result.substring(0,len-5);
		return result;
	}

	/**
	 * While running is true and priseList is non-empty, it sends SCROLL_MESSAGE once per second
	 * for each index, then wraps priseIndex back to 0.
	 */
	private class PriseMarqueeRunnable implements Runnable{

		@Override
		public void run() {
			while (running) {
				if(priseList!=null&&priseList.size()>0){
					if(priseIndex<priseList.size()){
						shakeHandler.sendEmptyMessage(SCROLL_MESSAGE);
						try {
							Thread.sleep(1*1000);
							priseIndex++;
						} catch (Exception e) {
						}
					}else{
						priseIndex = 0;
						continue;
					}
				}
			}
		}
	 }
	
	/**
	 * Runs after the prize feed loads. It starts the marquee and enables drawing, then builds the
	 * banner with one dot per ad, the first dot focused.
	 */
	private void refreshView() {
		fontScroll.setText(buildScrollText(priseList));
        fontScroll.setup(getWindowManager(), 0);
        fontScroll.startScroll();
        shakeButton.setEnabled(true);
        dataLoaded = true;
		if (adList!=null&&adList.size() > 0) {
			AdGalleryAdapter adapter = new AdGalleryAdapter(this, adList);
			bannerGallery.setAdapter(adapter);
			for (int i = 0; i < adList.size(); i++) { // 创建点
				ImageView point = new ImageView(this);
				if (i == 0) {
					point.setBackgroundResource(R.drawable.banner_dian_focus);
				} else
					point.setBackgroundResource(R.drawable.banner_dian_blur);
				pointLayout.addView(point);
			}
			bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Click position indexes adList directly; AdRouter resolves the target.
					AdRouter.route(position, adList, MoneyTreeActivity.this);
				}
			});
		}
		
	}
	
	/**
	 * A reading above 19 m/s² on any axis (about twice gravity) counts as a shake and posts
	 * SHAKE_MESSAGE to the main thread; startDraw then unregisters the listener, stopping further
	 * readings until the draw finishes.
	 */
	private SensorEventListener shakeListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			int mediumValue = 19;
			if (Math.abs(x) > mediumValue || Math.abs(y) > mediumValue || Math.abs(z) > mediumValue) {
				Message msg = new Message();
				msg.what = SHAKE_MESSAGE;
				shakeHandler.sendMessage(msg);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
		
	/**
	 * Runs startDraw on the main thread for messages from the sensor callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler shakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHAKE_MESSAGE:
				startDraw();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Ignored until dataLoaded. The shake listener is removed for the duration of a draw. Once the
	 * daily limit is known, no request is sent and the listener is restored at once.
	 */
	private void startDraw(){
		if(dataLoaded){
			unregisterShake();
			if(!dailyLimitReached){
				// Below API 11 plain execute is used; newer versions run on taskExecutor.
				if (Build.VERSION.SDK_INT < 11) { // Pre Honeycomb (3.0)
					new LuckyDrawTask(MoneyTreeActivity.this, R.string.posting_moneytree).execute();
				} else {
					new LuckyDrawTask(MoneyTreeActivity.this, R.string.posting_moneytree).executeOnExecutor(taskExecutor);
				}
			}else{
				UiUtils.showMessage(MoneyTreeActivity.this, "您今天的次数已用完，记得明天再来摇哦~祝您好运。");
				registerShake();
			}
		}
	}
	
	private class LuckyDrawTask extends LoadingCallbackTask {

		public LuckyDrawTask(Context context, int messageResourceId) {
			super(context, messageResourceId);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return drawPrize(arg0);
		}
		
		/**
		 * Builds seq from the current timestamp, the user id and a random code, so App.currentUser
		 * must be non-null here.
		 */
		protected ResultBO drawPrize(Object...arg0){			
			HashMap<String,Object> params = new HashMap<String, Object>();
			// A failed request reuses the previous sequence on the next attempt
			if(needNewSeq){
				drawSeq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
				params.put("seq", drawSeq);
			}else{
				params.put("seq", drawSeq);
			}
			String resultJson = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doLuckyDraw, params), ServiceInterface.doLuckyDraw);
			// A null response keeps the seq for the retry.
			if(resultJson==null){
				needNewSeq = false;
			}
			ResultBO resultBO = ApiHelper.fromJson(resultJson, ResultBO.class);
			return resultBO;
		}

		@Override
		public void onResult(Object arg0) {
			handleResult((ResultBO) arg0);
		}
		
		/**
		 * Any non-null result sets needNewSeq back to true. resultId 1 parses the prize, plays the
		 * sound and shows the dialog, whose dismissal re-registers shaking. A message containing
		 * 摇奖次数 sets App.coinDescReload and the daily-limit flag. Other failures show the message,
		 * and -10 also opens Login without closing this screen.
		 */
		public void handleResult(ResultBO result){
			if(result!=null){
				needNewSeq = true;
				if(result.getResultId()==1){
					PriseBO drawResult = ApiHelper.fromJson(result.getResultData(),PriseBO.class);
					playShakeSound();
					showPrizeDialog(drawResult);
				}else if(result.getResultMsg().contains("摇奖次数")){
					App.coinDescReload = 1;
					UiUtils.showMessage(MoneyTreeActivity.this, result.getResultMsg());
					dailyLimitReached = true;
					registerShake();
				} else {
					UiUtils.showMessage(MoneyTreeActivity.this, result.getResultMsg());
					registerShake();
					if (result.getResultId() == -10) {
						Intent intent = new Intent(MoneyTreeActivity.this, Login.class);
						UiUtils.startIntent(MoneyTreeActivity.this, intent);
					}
				}
			}else{
				UiUtils.showMessage(MoneyTreeActivity.this, "抽奖失败…");
				registerShake();
			}
		}

		@Override
		protected void onEmpty() {
			UiUtils.showMessage(MoneyTreeActivity.this, "抽奖失败…");
			registerShake();
		}
	}
	
	/**
	 * Player releases itself on completion; exceptions from setup or start are only logged.
	 */
	private void playShakeSound(){
		MediaPlayer player = MediaPlayer.create(MoneyTreeActivity.this, R.raw.shake_sound);
		try {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Button text comes from currentPrise, the first feed entry, only for a prise of type 1 with a
	 * non-empty button_text; otherwise it is 确定. In that case a click, unless module is 999,
	 * dismisses, jumps to the module and closes this activity; otherwise it only dismisses.
	 * Dismissal re-registers shaking.
	 */
	private void showPrizeDialog(final PriseBO prise) {
		prizeDialog = new ShareDialog(
				MoneyTreeActivity.this,
				popTitle,
				true,
				popImage,
				"",
				false,
				"",
				"",
				null,
				null,
				(prise!=null&&prise.priseType==1&&!TextUtils.isEmpty(currentPrise.button_text)) ? currentPrise.button_text : "确定",
				new View.OnClickListener() {
					public void onClick(View v) {
						if(prise!=null&&prise.priseType==1&&!TextUtils.isEmpty(currentPrise.button_text)&&currentPrise.module!=999){
							prizeDialog.dismiss();
							AppUtils.jumpToModule(MoneyTreeActivity.this, currentPrise.module, currentPrise.relation_id, currentPrise.link_url, currentPrise.link_title,"","",true);
							UiUtils.closeActivity(MoneyTreeActivity.this);
						}else{
							prizeDialog.dismiss();
						}
					}
				});
		prizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				registerShake();
			}
		});
		prizeDialog.setCanceledOnTouchOutside(true);
		prizeDialog.show();
		// A null prise shows the dialog without content.
		if(prise!=null){
            prizeDialog.setContent(prise.priseContent);
        }
	}

	/**
	 * 选中某一个点
	 * 
	 * @param position
	 */
	public void selectPoint(final int position) {
		// Moves the focus dot from currentPosition to position; if either index has no dot,
		// nothing changes and currentPosition stays. Example: going from 0 to 2 blurs dot 0,
		// focuses dot 2 and stores 2.
		if (pointLayout != null) {
			ImageView oldPoint = (ImageView) pointLayout.getChildAt(currentPosition);
			ImageView point = (ImageView) pointLayout.getChildAt(position);
			if (oldPoint == null || point == null) {
				return;
			}
			oldPoint.setBackgroundResource(R.drawable.banner_dian_blur);
			point.setBackgroundResource(R.drawable.banner_dian_focus);
			currentPosition = position;
		}
	}
	
	/**
	 * Main-thread side of ScrollTask: message 1 carries the target index under pos and selects
	 * that banner item.
	 */
	final Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                case 1:
                    int num = msg.getData().getInt("pos");
                    bannerGallery.setSelection(num);
                    break;
                }
        }
	};
	
	/** Waits while paused, then moves the banner on by one item. */
	public class ScrollTask extends TimerTask{
        /**
         * Cleared by onPause and set by the ticker thread or onDestroy; volatile so the timer
         * thread sees changes made on other threads.
         */
        public volatile boolean ready = true;
        @Override
        public void run() {
                // Blocks the timer thread while paused; notifyAll from the ticker or onDestroy
                // ends the wait, and the loop rechecks ready after each wake.
                synchronized(this){
                        while(!ready){
                                try {
                                        Thread.sleep(100);
                                        wait();
                                } catch (InterruptedException e) {
                                       Thread.interrupted();
                                }
                        }
                }
                try {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        // Targets one past the current selection: if item 2 is selected, it asks
                        // for 3. scrollHandler applies the selection on the main thread.
                        bundle.putInt("pos",bannerGallery.getSelectedItemPosition()+1);
                    message.setData(bundle);
                    message.what = 1;
                    scrollHandler.sendMessage(message);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
    }	
}
