/*
 * Drives the home screen: it binds the banner pager, six entry tiles, a rotating message line and
 * a sliding user menu. It fills them first from images and JSON cached on disk and in
 * SharedPreferences, then from ApiClient requests. One Handler built with the activity takes retry
 * requests, failure reports and message rotation from callbacks and background threads onto the
 * main thread. A startup thread fetches splash, popup and version data with ApiClient.postSync,
 * and onDestroy ends both it and the rotation loop. Taps on ads, messages, announcements, pushes
 * and tiles become Activity starts through type-code switches.
 */
package com.calmevio.putianapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.fragment.BlogFragmentActivity;
import com.calmevio.putianapp.fragment.DiscoveryFragment;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.AnnouncementBO;
import com.calmevio.putianapp.model.IndexBO;
import com.calmevio.putianapp.model.IndexMessageBO;
import com.calmevio.putianapp.model.IndexPicListBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SplashBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.model.VersionBO;
import com.calmevio.putianapp.receiver.JpushReceiver;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.MyImgScroll;
import com.calmevio.putianapp.widget.AdPopupDialog;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.a_2;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements OnClickListener {
	public static boolean needUserRefresh;
	/**
	 * Switch Message
	 */
	private final static int MSG_SWITCH_MESSAGE = 11;
	private final static int MSG_SPARE_12 = 12;
	private final static int MSG_SPARE_13 = 13;

	/**
	 * Overlay views for cached tile pictures. showCachedImages makes one visible and hides the
	 * matching default view only when that tile's cache file exists.
	 */
	ImageView ckptNewImage;
	ImageView hdNewImage;
	ImageView yxNewImage;
	/**
	 * Default tile views. They stay visible until a cached picture for the same tile is found, and
	 * then stay hidden for the rest of this activity instance.
	 */
	ImageView tptDefaultImage;
	ImageView ssmDefaultImage;
	ImageView zptDefaultImage;
	ImageView ckptDefaultImage;
	ImageView hdDefaultImage;
	ImageView yxDefaultImage;
	/**
	 * Banner pager. Both loadCachedAds and requestAdInfoWithLog hand it adViews, dotLayout and
	 * adList through setupWithAds. requestAdInfo leaves it as it is.
	 */
	public MyImgScroll pager;
	/**
	 * Indicator row for the banner. It is emptied before each rebuild so dots from an earlier
	 * build do not pile up. The first dot gets the focused drawable and the rest the blurred one.
	 */
	public LinearLayout dotLayout;
	RelativeLayout tonglanBg;
	LinearLayout adTextLayout;
	/**
	 * Rotating message line. It is only written in the MSG_SWITCH_MESSAGE case, so it is always
	 * updated on the handler's thread.
	 */
	TextSwitcher switchText;
	ImageView hotIcon;
	/**
	 * Click layers behind the tiles; onClick maps their ids to the tile targets. The tile images
	 * are registered with the same listener, but onClick has no case for their ids, so taps on
	 * them fall to default and do nothing.
	 */
	ImageView tptBgImage;
	ImageView ssmBgImage;
	ImageView zptBgImage;
	ImageView ckptBgImage;
	ImageView hdBgImage;
	ImageView yxBgImage;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Created in initView before bindViews, because the TextSwitcher factory set there inflates
	 * its views with it.
	 */
	LayoutInflater inflater;
	/**
	 * Shared by every branch of the message tap listener. Each branch assigns a fresh Intent
	 * before starting it, so nothing from an earlier tap is reused.
	 */
	Intent pendingIntent;
	/**
	 * 启动时的广告弹出框
	 */
	private AdPopupDialog adPopup;
	/**
	 * TextView for message num
	 */
	private TextView messageNumText;
	/**
	 * Image View show icon on title bar left
	 */
	private ImageView leftTitleIcon;
	/**
	 * Startup AD, if not null, will jump to some page
	 */
	private AdBO startupAd;
	/**
	 * Shared by every App.imageLoader call here. Disc caching is on, and RGB_565 bitmaps use two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Store ads
	 */
	private List<AdBO> adList;
	/**
	 * Dialog For App Update
	 */
	private ConfirmDialog updateDialog;
	/**
	 * If is a force update request
	 */
	private boolean forceUpdate;
	/**
	 * 屏幕宽高
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	/**
	 * 加载用户头像等网络图片
	 */
	private a_2 imageFetcher;
	/**
	 * Sliding Menu instance
	 */
	private SlidingMenu slidingMenu;
	/**
	 * ImageView show fans icon
	 */
	private ImageView vipIcon;
	/**
	 * user name text
	 */
	private TextView userNameText;
	/**
	 * user money text
	 */
	private TextView moneyText;
	/**
	 * TextView show message number on slide menu
	 */
	private TextView slidingMessageText;
	/**
	 * User Avatar Image View
	 */
	CircularImage userAvatar;
	/**
	 * TextView show user tel
	 */
	TextView userTelText;
	/**
	 * LinearLayout to contain level icons
	 */
	LinearLayout levelContainer;
	/**
	 * ImageView to edit user info
	 */
	ImageView userEditButton;
	/**
	 * user info detail RelativeLayout
	 */
	RelativeLayout userDetailLayout;
	/**
	 * expand button on user center
	 */
	ImageView expandButton;
	/**
	 * LinearLayout to open user's coin
	 */
	LinearLayout coinLayout;
	/**
	 * LinearLayout to open user's posts
	 */
	LinearLayout postLayout;
	/**
	 * Relative Layout to open user's messages
	 */
	RelativeLayout messageLayout;
	/**
	 * LinearLayout to open user's discounts
	 */
	LinearLayout discountLayout;
	/**
	 * LinearLayout to open user's collections
	 */
	LinearLayout collectLayout;
	/**
	 * LinearLayout to skip to user's order list
	 */
	LinearLayout orderLayout;
	/**
	 * LinearLayout to open Setting Activity
	 */
	LinearLayout settingLayout;
	/**
	 * The six entry tiles. initUser paints each with its colour resource, and loadPictures later
	 * draws pictureList entries 0 to 5 into them in this order.
	 */
	ImageView tptImage;
	ImageView ssmImage;
	ImageView zptImage;
	ImageView ckptImage;
	ImageView hdImage;
	ImageView yxImage;
	ImageView tptNewImage;
	ImageView ssmNewImage;
	ImageView zptNewImage;
	/**
	 * Time of the last back press that showed the exit toast. onKeyDown exits only when the next
	 * press comes within 2000 ms of it.
	 */
	public long lastBackPressTime = 0L;
	/**
	 * Shared by requestAdInfo and requestAdInfoWithLog and never reset. An activity instance
	 * therefore gets at most three ad retries across both, and every later failure goes straight
	 * to message 3.
	 */
	private int adRetryCount = 0;
	/**
	 * Retry counter for requestIndex alone, with the same limit of three retries through message 4
	 * before message 3.
	 */
	private int indexRetryCount = 0;
	/**
	 * Replaced on each successful requestIndex response and read by loadPictures right after.
	 */
	List<IndexPicListBO> pictureList = new ArrayList<IndexPicListBO>();
	/**
	 * Ten thumbnail slots bound in bindViews; showAdImages loads ad i into slot i.
	 */
	ImageView[] navImages = new ImageView[10];
	/**
	 * Banner pages handed to pager. Both banner builders clear it first, so a rebuild never keeps
	 * pages from the previous one.
	 */
	List<View> adViews = new ArrayList<View>();
	/**
	 * Source of the rotating line. requestIndex appends to it, and AdRotateTask and the handler
	 * both index it through adIndex.
	 */
	private List<IndexMessageBO> messageList = new ArrayList<IndexMessageBO>();
	/**
	 * volatile because it is set on the main thread and polled by the AdRotateTask thread.
	 * onDestroy clears it to end that loop.
	 */
	private volatile boolean adRotating = false;
	/**
	 * Holds only the most recently decoded bitmap from showCachedImages or loadCachedAds, since
	 * each decode overwrites it. onDestroy recycles whichever one it holds last.
	 */
	Bitmap cachedBitmap = null;
	/**
	 * The last banner ImageView created. onDestroy clears its bitmap before cachedBitmap is
	 * recycled.
	 */
	ImageView tempAdImage = null;
	/**
	 * Written by StartupCheckThread and read by onDestroy on the main thread, hence volatile.
	 * Quitting it lets that thread's Looper.loop return.
	 */
	private volatile Looper startupLooper;
	/**
	 * Built during activity construction on the main thread, so work sent here from AdRotateTask
	 * or HTTP callbacks runs where views may be touched. What 2 re-requests ads, 3 reports a
	 * network failure, 4 re-requests index data, and MSG_SWITCH_MESSAGE shows the next message.
	 */
	@SuppressWarnings("deprecation")
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by either ad request's onFailure while its counter is 2 or below. The retry
			// always goes through the logging variant, whichever request failed.
			case 2:
				requestAdInfoWithLog();
				break;
			// Reached once either retry counter has passed 2, after the toast has been shown.
			case 3:
				Toast.makeText(HomeActivity.this, "网络刚才在开小差，检查后再试吧 ",
						Toast.LENGTH_LONG).show();
				// On repeated failure, the current base URL and the user's phone number are sent
				// to passIpOrDomainName. Without a user no phone number is sent.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("type", ApiClient.baseUrl);
				params.put("imei", App.currentUser != null ? App.currentUser.getUserTel() : null);
				ApiClient.postAsync(
						RequestEncoder.encode(
								ServiceInterface.passIpOrDomainName, params),
						ServiceInterface.passIpOrDomainName,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String responseData) {
								if (!TextUtils.isEmpty(responseData)) {
									RequestEncoder.decode(responseData);
								}
							};

							@Override
							public void onFailure(Throwable error, String content) {
							};
						});
				break;
			// Sent by requestIndex's onFailure for each of its retries.
			case 4:
				requestIndex();
				break;

			// Shows messageList at adIndex and rebinds the tap target. AdRotateTask has already
			// wrapped adIndex into the list's range before sending this message.
			case MSG_SWITCH_MESSAGE:
				switchText.setText(messageList.get(adIndex).getMessage_title());
				// is_hot 0 hides the hot icon; any other value shows it.
				if(messageList.get(adIndex).getIs_hot()== 0){
					hotIcon.setVisibility(View.GONE);
				}else{
					hotIcon.setVisibility(View.VISIBLE);
				}
				
				// A new listener replaces the old one on every switch. It reads adIndex when
				// tapped, not when the message was shown, so it acts on whatever index the rotator
				// holds at that moment.
				adTextLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// relation_type picks the target. For most types a relation_id of 0 opens
						// a list or tab screen, and a non-zero id opens that item's detail screen
						// with the id as an extra. A type with no case does nothing.
						switch (messageList.get(adIndex).getRelation_type()) {
						case 1:
							if (messageList.get(adIndex).getRelation_id() == 0) {
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, TabMain.class));
							} else {
								pendingIntent = new Intent(HomeActivity.this,
										DiscountInfo.class);
								pendingIntent.putExtra("discountId", messageList
										.get(adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 2:
							if (messageList.get(adIndex).getRelation_id() == 0) {
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, TabMain.class)
										.putExtra("activity", 1));
							} else {
								pendingIntent = new Intent(HomeActivity.this,
										GrouponInfo.class);
								pendingIntent.putExtra("discountId", messageList
										.get(adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 3:
							if (messageList.get(adIndex).getRelation_id() == 0) {
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, TabMain.class)
										.putExtra("activity", 2));
							} else {
								pendingIntent = new Intent(HomeActivity.this,
										ActiveInfo.class);
								pendingIntent.putExtra("discountId", messageList
										.get(adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 4:
							// 商家
							if (messageList.get(adIndex).getRelation_id() == 0) {
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, ShoppingFragment.class));
							} else {
								pendingIntent = new Intent(HomeActivity.this,
										TabStore.class);
								StoreBO storeBO = new StoreBO();
								storeBO.setStoreId(messageList.get(adIndex)
										.getRelation_id());
								storeBO.setStoreName(messageList.get(adIndex)
										.getStore_name());
								storeBO.setIsHadGood(messageList.get(adIndex)
										.getIs_had_good());
								storeBO.setIsHadDiscount(messageList.get(adIndex)
										.getIs_had_discount());
								pendingIntent.putExtra("storeBO", storeBO);
								pendingIntent.putExtra("ShoppingFragment", 1);
								pendingIntent.putExtra("postion", -1);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 5:
							if (messageList.get(adIndex).getRelation_id() == 0) {
								pendingIntent = new Intent(HomeActivity.this,
										BlogFragmentActivity.class);
								pendingIntent.putExtra("item", 0);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							} else {
								// 先打开列表，再打开详情
								pendingIntent = new Intent(HomeActivity.this,
										BlogFragmentActivity.class);
								pendingIntent.putExtra("item", 0);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								// Starting the detail after the list puts the detail on top, so
								// going back from it returns to the list.
								pendingIntent = new Intent(HomeActivity.this,
										ZhiPutianDetailActivityNew.class);
								QuestionBO question = new QuestionBO();
								question.setId(messageList.get(adIndex)
										.getRelation_id());
								// The detail screen gets a QuestionBO carrying only the id, while
								// type 6 passes the bare id under the same key.
								pendingIntent.putExtra("data", question);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 6:
							if (messageList.get(adIndex).getRelation_id() == 0) {
								pendingIntent = new Intent(HomeActivity.this,
										BlogFragmentActivity.class);
								pendingIntent.putExtra("item", 1);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							} else {
								// 先打开列表，再打开详情
								pendingIntent = new Intent(HomeActivity.this,
										BlogFragmentActivity.class);
								pendingIntent.putExtra("item", 1);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								
								pendingIntent = new Intent(HomeActivity.this,
										ShowPutianDetialActivityNew.class);
								pendingIntent.putExtra("data", messageList.get(
										adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);

							}
							break;
						case 7:
							if (messageList.get(adIndex).getRelation_id() == 0) {
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, TabMain.class)
										.putExtra("activity", 1));
							} else {
								pendingIntent = new Intent(HomeActivity.this,
										CoinChartsInfo.class);
								pendingIntent.putExtra("coincharts_id",
										messageList.get(adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);

							}
							break;
						case 8:
							// 摇钱树
							if (App.isGuest()) {
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							} else {
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, MoneyTreeActivity.class));
							}
							break;
						case 9:
							pendingIntent = new Intent(HomeActivity.this,
									TabMain.class);
							pendingIntent.putExtra("activity", 1);
							pendingIntent.putExtra("isNewCharts", 1);
							pendingIntent.putExtra("group_id", messageList.get(
									adIndex).getRelation_id());
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						case 10:
							// 自定义链接
							pendingIntent = new Intent(HomeActivity.this,
									DetailWebViewActivity.class);
							pendingIntent.putExtra("url", messageList.get(adIndex)
									.getLink_url());
							pendingIntent.putExtra("titleName", messageList.get(
									adIndex).getLink_title());
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						case 11:
							if (App.isGuest()) {
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							} else {
								// Both App flags are set to false every time the BoBing home page
								// is opened, here, in handleAdClick and from a push.
								App.isBoBingLoaded = false;
								App.isShareEnabled = false;
								UiUtils.startIntent(HomeActivity.this, new Intent(
										HomeActivity.this, BoBingHomePageActivity.class));
							}
							break;
						case 12:
							pendingIntent = new Intent(HomeActivity.this,
									BoBingAdLinkActivity.class);
							pendingIntent.putExtra("adLinkId", messageList.get(
									adIndex).getRelation_id());
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						case 13:
							if (App.isGuest()) {
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							} else {
								UiUtils.startIntent(HomeActivity.this,
										new Intent(HomeActivity.this,
												MyDiscountCoinNew.class));
							}
							break;
						case 14:
							if (App.isGuest()) {
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							} else {
								UiUtils.startIntent(HomeActivity.this,
										new Intent(HomeActivity.this,
												CoinExchange.class));
							}
							break;
						case 15:
							if (App.isGuest()) {
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							} else {
								App.coinDescReload = 1;
								UiUtils.startIntent(HomeActivity.this,
										new Intent(HomeActivity.this,
												CoinDesc.class));
							}
							break;
						case 16:
							UiUtils.startIntent(HomeActivity.this,
									new Intent(HomeActivity.this, LotteryHomePageActivity.class));
							break;
						case 17:
							// Type 17 checks for a user id above 0 rather than App.isGuest.
							if (App.currentUser != null
									&& App.currentUser.getUserId() > 0) {
								pendingIntent = new Intent(HomeActivity.this,
										LotteryDealersDetialActivity.class);
								pendingIntent.putExtra("store_id", messageList
										.get(adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							} else {
								App.lotteryLoginPending = true;
								// Setting lotteryLoginPending before Login lets the lottery flow know
								// this login came from the lottery.
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							}
							break;
						case 18:
							// 抽奖活动
							App.wheelSpinsLeft = 0;
							App.lotteryLoginPending = false;
							App.isLoadingMore = false;
							pendingIntent = new Intent(HomeActivity.this,
									LotteryMainActivity.class);
							pendingIntent.putExtra("should_get_lottery_bmp", 1);
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						case 19:
							pendingIntent = new Intent(HomeActivity.this,
									ShowPutianCampaignActivityNew.class);
							pendingIntent.putExtra("data", messageList.get(
									adIndex).getRelation_id());
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						case 20:
							if (App.isGuest()) {
								pendingIntent = new Intent(HomeActivity.this,
										Login.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
								UiUtils.showMessage(HomeActivity.this, "请先登录！");
							} else {
								// Same target as type 14, but App.coinDescReload is set to 1
								// first.
								App.coinDescReload = 1;
								pendingIntent = new Intent(HomeActivity.this,
										CoinExchange.class);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 21:
							// 专辑
							if (messageList.get(adIndex).getRelation_id() == 0) {
								pendingIntent = new Intent(HomeActivity.this,
										BlogFragmentActivity.class);
								pendingIntent.putExtra("item", 1);
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							} else {
								// With an id, the list opens with zhuanti 1 and the id as
								// group_id; without one, only item 1 is passed.
								pendingIntent = new Intent(HomeActivity.this,
										BlogFragmentActivity.class);
								pendingIntent.putExtra("item", 1);
								pendingIntent.putExtra("zhuanti", 1);
								pendingIntent.putExtra("group_id", messageList
										.get(adIndex).getRelation_id());
								UiUtils.startIntent(HomeActivity.this, pendingIntent);
							}
							break;
						case 22:
							pendingIntent = new Intent(HomeActivity.this,
									DiscountPraiseThemeActivity.class);
							pendingIntent.putExtra("group_id", messageList
									.get(adIndex).getRelation_id());
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						case 23:
							// 游戏
							pendingIntent = new Intent(HomeActivity.this,
									GameActivity.class);
							pendingIntent.putExtra("group_id", messageList
									.get(adIndex).getRelation_id());
							UiUtils.startIntent(HomeActivity.this, pendingIntent);
							break;
						}
					}
				});
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Shared between the AdRotateTask thread, which advances and wraps it, and the main thread,
	 * which reads it in MSG_SWITCH_MESSAGE and in the tap listener.
	 */
	private int adIndex = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_home);
		App.homeOpened = true;
		inflater = LayoutInflater.from(this);
		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		bindViews();
		initUser();
		loadCachedAds();
		showCachedImages();
		initUserViews();
		new StartupCheckThread().start();
		// Decoded once here and kept in App.defaultBitmap.
		App.defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// 处理推送消息
		handlePushIntent();
	}

	@SuppressLint("SdCardPath")
	public void showCachedImages() {
		File file;
		// Uses the same mounted-state test as saveBitmap, so reads and writes on external storage
		// pick the same root while the storage state is unchanged.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 从SDCard读取图片
			file = Environment.getExternalStorageDirectory();
		} else {
			// 没有SDCard则用应用程序缓存目录
			file = getCacheDir();
		}
		// 判断缓存的图片文件是否存在
		if (new File(file + "/calmevio/tpt").exists()) {
			cachedBitmap = BitmapFactory.decodeFile(file + "/calmevio/tpt");
			tptNewImage.setImageBitmap(cachedBitmap);
			tptNewImage.setVisibility(View.VISIBLE);
			tptDefaultImage.setVisibility(View.GONE);
		}
		if (new File(file + "/calmevio/ssm").exists()) {
			cachedBitmap = BitmapFactory.decodeFile(file + "/calmevio/ssm");
			ssmNewImage.setImageBitmap(cachedBitmap);
			ssmNewImage.setVisibility(View.VISIBLE);
			ssmDefaultImage.setVisibility(View.GONE);
		}
		if (new File(file + "/calmevio/zpt").exists()) {
			cachedBitmap = BitmapFactory.decodeFile(file + "/calmevio/zpt");
			zptNewImage.setImageBitmap(cachedBitmap);
			zptNewImage.setVisibility(View.VISIBLE);
			zptDefaultImage.setVisibility(View.GONE);
		}
		if (new File(file + "/calmevio/ckpt").exists()) {
			cachedBitmap = BitmapFactory.decodeFile(file + "/calmevio/ckpt");
			ckptNewImage.setImageBitmap(cachedBitmap);
			ckptNewImage.setVisibility(View.VISIBLE);
			ckptDefaultImage.setVisibility(View.GONE);
		}
		if (new File(file + "/calmevio/hd").exists()) {
			cachedBitmap = BitmapFactory.decodeFile(file + "/calmevio/hd");
			hdNewImage.setImageBitmap(cachedBitmap);
			hdNewImage.setVisibility(View.VISIBLE);
			hdDefaultImage.setVisibility(View.GONE);
		}
		if (new File(file + "/calmevio/yx").exists()) {
			cachedBitmap = BitmapFactory.decodeFile(file + "/calmevio/yx");
			yxNewImage.setImageBitmap(cachedBitmap);
			yxNewImage.setVisibility(View.VISIBLE);
			yxDefaultImage.setVisibility(View.GONE);
		}
		requestIndex();
	}

	private void bindViews() {
		// displayMetrics is filled here and later passed to AdPopupDialog from the startup thread.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// get Startup AD
		startupAd = (AdBO) getIntent().getSerializableExtra("adBo");
		slidingMenu = (SlidingMenu) findViewById(R.id.id_menu);
		// 绑定标题栏左边按钮
		leftTitleIcon = (ImageView) findViewById(R.id.left_titlebar_iv);
		leftTitleIcon.setOnClickListener(this);
		messageNumText = (TextView) findViewById(R.id.message_num_tv);
		slidingMessageText = (TextView) findViewById(R.id.sliding_message_num_tv);
		pager = (MyImgScroll) findViewById(R.id.myPager);
		dotLayout = (LinearLayout) findViewById(R.id.ovalLayout);
		tonglanBg = (RelativeLayout) findViewById(R.id.tonglan_bg);
		adTextLayout = (LinearLayout) findViewById(R.id.layout_ad_tv);
		hotIcon = (ImageView) findViewById(R.id.content_ishot);
		switchText = (TextSwitcher) findViewById(R.id.switch_tv);
		// The factory must be in place before the first setText, which comes from
		// MSG_SWITCH_MESSAGE. The views it supplies are inflated from R.layout.content_tv.
		switchText.setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				return inflater.inflate(R.layout.content_tv, null);
			}
		});
		// Ten thumbnail slots, indexed the same way as adList in showAdImages.
		navImages[0] = (ImageView) findViewById(R.id.imageview);
		navImages[1] = (ImageView) findViewById(R.id.imageview1);
		navImages[2] = (ImageView) findViewById(R.id.imageview2);
		navImages[3] = (ImageView) findViewById(R.id.imageview3);
		navImages[4] = (ImageView) findViewById(R.id.imageview4);
		navImages[5] = (ImageView) findViewById(R.id.imageview5);
		navImages[6] = (ImageView) findViewById(R.id.imageview6);
		navImages[7] = (ImageView) findViewById(R.id.imageview7);
		navImages[8] = (ImageView) findViewById(R.id.imageview8);
		navImages[9] = (ImageView) findViewById(R.id.imageview9);

		// 功能入口按钮
		tptImage = (ImageView) findViewById(R.id.layout_tpt);
		tptImage.setOnClickListener(this);
		ssmImage = (ImageView) findViewById(R.id.layout_ssm);
		ssmImage.setOnClickListener(this);
		zptImage = (ImageView) findViewById(R.id.layout_zpt);
		zptImage.setOnClickListener(this);
		ckptImage = (ImageView) findViewById(R.id.layout_ckpt);
		ckptImage.setOnClickListener(this);
		hdImage = (ImageView) findViewById(R.id.layout_hd);
		hdImage.setOnClickListener(this);
		yxImage = (ImageView) findViewById(R.id.layout_yx);
		yxImage.setOnClickListener(this);
		tptNewImage = (ImageView) findViewById(R.id.layout_tpt_new);
		ssmNewImage = (ImageView) findViewById(R.id.layout_ssm_new);
		zptNewImage = (ImageView) findViewById(R.id.layout_zpt_new);
		ckptNewImage = (ImageView) findViewById(R.id.layout_ckpt_new);
		hdNewImage = (ImageView) findViewById(R.id.layout_hd_new);
		yxNewImage = (ImageView) findViewById(R.id.layout_yx_new);
		tptDefaultImage = (ImageView) findViewById(R.id.layout_tpt_default);
		ssmDefaultImage = (ImageView) findViewById(R.id.layout_ssm_default);
		zptDefaultImage = (ImageView) findViewById(R.id.layout_zpt_default);
		ckptDefaultImage = (ImageView) findViewById(R.id.layout_ckpt_default);
		hdDefaultImage = (ImageView) findViewById(R.id.layout_hd_default);
		yxDefaultImage = (ImageView) findViewById(R.id.layout_yx_default);
		// 功能入口按钮的背景点击层
		tptBgImage = (ImageView) findViewById(R.id.layout_tpt_bg);
		tptBgImage.setOnClickListener(this);
		ssmBgImage = (ImageView) findViewById(R.id.layout_ssm_bg);
		ssmBgImage.setOnClickListener(this);
		zptBgImage = (ImageView) findViewById(R.id.layout_zpt_bg);
		zptBgImage.setOnClickListener(this);
		ckptBgImage = (ImageView) findViewById(R.id.layout_ckpt_bg);
		ckptBgImage.setOnClickListener(this);
		hdBgImage = (ImageView) findViewById(R.id.layout_hd_bg);
		hdBgImage.setOnClickListener(this);
		yxBgImage = (ImageView) findViewById(R.id.layout_yx_bg);
		yxBgImage.setOnClickListener(this);
	}

	private void initUserViews() {
		// Built with two drawable resources and kept for loadUserInfo, which passes it the avatar
		// and fans icon views.
		imageFetcher = a_2.a(this).b(R.drawable.touxiang_xiangqing)
				.a(R.drawable.youhui_list_loding);
		// Load User Info
		App.currentUser = TencentTokenStore.loadUser(HomeActivity.this);
		userAvatar = (CircularImage) findViewById(R.id.user_icon);
		// The logo is the starting avatar. onResume swaps it for the guest picture, or
		// loadUserInfo sets the user's own avatar.
		userAvatar.setImageResource(R.drawable.logo);
		userNameText = (TextView) findViewById(R.id.user_name);
		userNameText.setOnClickListener(this);
		moneyText = (TextView) findViewById(R.id.user_money);
		userTelText = (TextView) findViewById(R.id.user_tel);
		levelContainer = (LinearLayout) findViewById(R.id.user_degress);
		userDetailLayout = (RelativeLayout) findViewById(R.id.user_detail_message);
		userEditButton = (ImageView) findViewById(R.id.user_edit);
		userEditButton.setOnClickListener(this);
		expandButton = (ImageView) findViewById(R.id.expand);
		expandButton.setOnClickListener(this);
		vipIcon = (ImageView) findViewById(R.id.ic_huangguan);
		coinLayout = (LinearLayout) findViewById(R.id.user_huibi);
		coinLayout.setOnClickListener(this);
		postLayout = (LinearLayout) findViewById(R.id.user_tiezi);
		postLayout.setOnClickListener(this);
		messageLayout = (RelativeLayout) findViewById(R.id.user_xiaoxi);
		messageLayout.setOnClickListener(this);
		discountLayout = (LinearLayout) findViewById(R.id.user_youhui);
		discountLayout.setOnClickListener(this);
		collectLayout = (LinearLayout) findViewById(R.id.user_shoucang);
		collectLayout.setOnClickListener(this);
		orderLayout = (LinearLayout) findViewById(R.id.user_dingdan);
		orderLayout.setOnClickListener(this);
		settingLayout = (LinearLayout) findViewById(R.id.user_set);
		settingLayout.setOnClickListener(this);
	}

	private void initUser() {
		// With a startup ad, only the ad target opens and the stored user is not reloaded here.
		// Without one, a stored user whose isRemember is false is replaced by an empty UserBO,
		// saved with false, and its session key copied. Every other case, including no stored user
		// at all, calls autoLogin.
		if (startupAd != null) {
			handleAdClick(startupAd, HomeActivity.this);
		} else {
			// Load User Info
			App.currentUser = TencentTokenStore
					.loadUser(getApplicationContext());
			if (App.currentUser != null && !App.currentUser.isRemember()) {
				App.currentUser = new UserBO();
				TencentTokenStore.saveUser(HomeActivity.this, App.currentUser,
						false);
				App.sessionKey = App.currentUser.getSessionKey();
			} else {
				// 自动登录
				autoLogin();
			}
		}

		forceUpdate = false;

		tptImage.setBackgroundResource(R.color.tpt_main);
		ssmImage.setBackgroundResource(R.color.ssm_main);
		zptImage.setBackgroundResource(R.color.zpt_main);
		ckptImage.setBackgroundResource(R.color.ckpt_main);
		hdImage.setBackgroundResource(R.color.hd_main);
		yxImage.setBackgroundResource(R.color.yx_main);
	}

	@Override
	protected void onResume() {
		// get Global splashTargetClosed Flag
		if (App.splashTargetClosed) {
			App.splashTargetClosed = false;
			App.currentUser = TencentTokenStore
					.loadUser(getApplicationContext());
			if (App.currentUser != null && !App.currentUser.isRemember()) {
				App.currentUser = new UserBO();
				TencentTokenStore.saveUser(HomeActivity.this, App.currentUser,
						false);
				App.sessionKey = App.currentUser.getSessionKey();
			} else {
				// 后台登录
				autoLogin();
			}
		}
		if (App.messagesRead) {
			App.messagesRead = false;
		}
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			expandButton.setVisibility(View.VISIBLE);
			userDetailLayout.setVisibility(View.VISIBLE);
			userEditButton.setVisibility(View.VISIBLE);
			// Cleared first because loadUserInfo appends one icon per level. Without this, each
			// resume would add another set.
			levelContainer.removeAllViews();
			loadUserInfo();
		} else {
			userDetailLayout.setVisibility(View.GONE);
			expandButton.setVisibility(View.GONE);
			userAvatar.setImageResource(R.drawable.touxiang_xiangqing);
			userNameText.setText("hi!欢迎来优享汇\n点击登陆");
			// setFlags replaces the Paint's flags with the underline flag rather than adding to
			// them.
			userNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			userNameText.setTextColor(Color.parseColor("#ffffff"));
			userEditButton.setVisibility(View.GONE);
			messageNumText.setVisibility(View.GONE);
			slidingMessageText.setVisibility(View.GONE);
			vipIcon.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		adRotating = false;
		handler.removeMessages(MSG_SWITCH_MESSAGE);
		if (startupLooper != null) {
			startupLooper.quit();
		}
		if (adList != null) {
			for (AdBO ad : adList) {
				// Entries that are null or have no file are skipped.
				if (ad != null && ad.file != null) {
					ad.file.delete();
				}
			}
			adList.clear();
		}
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			if (tempAdImage != null) {
				tempAdImage.setImageBitmap(null);
			}
			tptNewImage.setImageBitmap(null);
			ssmNewImage.setImageBitmap(null);
			zptNewImage.setImageBitmap(null);
			ckptNewImage.setImageBitmap(null);
			hdNewImage.setImageBitmap(null);
			yxNewImage.setImageBitmap(null);
			cachedBitmap.recycle();
			cachedBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 处理推送消息
	 */
	private void handlePushIntent() {
		// Reads JpushReceiver.lastMessage and App.pushType but changes neither. relation_id
		// supplies the id for the detail targets. A pushType outside 0 to 18 matches no case and
		// opens nothing.
		if (JpushReceiver.lastMessage != null) {
			// App.pushType chooses the push target. Every start uses FLAG_ACTIVITY_NEW_TASK.
			switch (App.pushType) {
			case 0:
				Intent pendingIntent = new Intent(HomeActivity.this,
						MessageActivity.class);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 1:
				pendingIntent = new Intent(HomeActivity.this,
						BlogFragmentActivity.class);
				pendingIntent.putExtra("item", 1);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 2:
				// 先打开列表，再打开详情
				pendingIntent = new Intent(HomeActivity.this,
						BlogFragmentActivity.class);
				pendingIntent.putExtra("item", 1);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				pendingIntent = new Intent(HomeActivity.this,
						ShowPutianDetialActivityNew.class);
				pendingIntent.putExtra("data",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 3:
				pendingIntent = new Intent(HomeActivity.this,
						BlogFragmentActivity.class);
				pendingIntent.putExtra("item", 1);
				pendingIntent.putExtra("zhuanti", 1);
				pendingIntent.putExtra("group_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 4:
				pendingIntent = new Intent(HomeActivity.this,
						BlogFragmentActivity.class);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.putExtra("item", 0);
				startActivity(pendingIntent);
				break;
			case 5:
				pendingIntent = new Intent(HomeActivity.this,
						ZhiPutianDetailActivityNew.class);
				QuestionBO question = new QuestionBO();
				question.setId(JpushReceiver.lastMessage.relation_id);
				pendingIntent.putExtra("data", question);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 6:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseActivity.class);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 7:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseInfoActivity.class);
				pendingIntent.putExtra("store_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 8:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseThemeActivity.class);
				pendingIntent.putExtra("group_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 9:
				pendingIntent = new Intent(HomeActivity.this, TabMain.class);
				pendingIntent.putExtra("activity", 1);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 10:
				pendingIntent = new Intent(HomeActivity.this,
						CoinChartsInfo.class);
				pendingIntent.putExtra("coincharts_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 11:
				pendingIntent = new Intent(HomeActivity.this, TabMain.class);
				pendingIntent.putExtra("activity", 1);
				pendingIntent.putExtra("isNewCharts", 1);
				pendingIntent.putExtra("group_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 12:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseExerciseActivity.class);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 13:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseExerciseInfoActivity.class);
				pendingIntent.putExtra("activity_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 14:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseThemeActivity.class);
				pendingIntent.putExtra("group_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 15:
				pendingIntent = new Intent(HomeActivity.this,
						DiscountPraiseInfoActivity.class);
				pendingIntent.putExtra("store_id",
						JpushReceiver.lastMessage.relation_id);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			// Guests are sent to Login with a prompt. Every start here goes through startActivity
			// rather than UiUtils.startIntent.
			case 16:
				//摇钱树
				if (App.isGuest()) {
					pendingIntent = new Intent(HomeActivity.this,
							Login.class);
					pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(pendingIntent);
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					pendingIntent = new Intent(HomeActivity.this,
							MoneyTreeActivity.class);
					pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(pendingIntent);
				}
				break;
			case 17:
				//抽奖活动
				App.wheelSpinsLeft = 0;
				App.lotteryLoginPending = false;
				App.isLoadingMore = false;
				pendingIntent = new Intent(HomeActivity.this,
						LotteryMainActivity.class);
				pendingIntent.putExtra("should_get_lottery_bmp", 1);
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pendingIntent);
				break;
			case 18:
				if (App.isGuest()) {
					pendingIntent = new Intent(HomeActivity.this,
							Login.class);
					pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(pendingIntent);
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.isBoBingLoaded = false;
					App.isShareEnabled = false;
					pendingIntent = new Intent(HomeActivity.this,
							BoBingHomePageActivity.class);
					pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(pendingIntent);
				}
				break;
			}
		}
	}

	/**
	 * Load User Info
	 */
	private void loadUserInfo() {
		// Sends an empty parameter map to getUserInfo. On resultId 1 the response replaces
		// App.currentUser and refreshes the menu: level icons, badges, avatar, name, phone, coin
		// text and fans state. Any other result leaves the views as they are, and a transport
		// failure shows the network toast.
		Map<String, Object> params = new HashMap<String, Object>();
		ApiClient.postAsync(RequestEncoder.encode(
				ServiceInterface.getUserInfo, params),
				ServiceInterface.getUserInfo, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String responseJson = null;
						// A non-empty body is decoded by RequestEncoder before JSON parsing; an
						// empty or null body reaches fromJson unchanged. Every request in this
						// class handles its response this way.
						if (!TextUtils.isEmpty(content)) {
							responseJson = RequestEncoder.decode(content);
						} else {
							responseJson = content;
						}
						ResultBO result = ApiHelper.fromJson(responseJson,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								App.currentUser = ApiHelper.fromJson(
										result.getResultData(), UserBO.class);
								// 初始化用户等级图标
								if (App.currentUser.getUserLevel() != null
										&& App.currentUser.getUserLevel().size() > 0) {
									// Levels "1", "2" and "3" map to star, moon and sun. Any other
									// value still adds an ImageView, but without a background. For
									// example, levels 1, 1, 3 add star, star, sun.
									for (int i = 0; i < App.currentUser
											.getUserLevel().size(); i++) {
										ImageView iv = new ImageView(HomeActivity.this);
										if (App.currentUser.getUserLevel()
												.get(i).level.equals("1")) {
											iv.setBackgroundResource(R.drawable.star);
										} else if (App.currentUser
												.getUserLevel().get(i).level
												.equals("2")) {
											iv.setBackgroundResource(R.drawable.moon);
										} else if (App.currentUser
												.getUserLevel().get(i).level
												.equals("3")) {
											iv.setBackgroundResource(R.drawable.sun);
										}
										levelContainer.addView(iv);
									}
								}
								// 初始化消息数量
								if (App.currentUser.getHave_new_message() > 0) {
									messageNumText.setVisibility(View.VISIBLE);
									slidingMessageText
											.setVisibility(View.VISIBLE);
									messageNumText.setText(String
											.valueOf(App.currentUser
													.getHave_new_message()));
									slidingMessageText.setText(String
											.valueOf(App.currentUser
													.getHave_new_message()));
								} else {
									messageNumText.setVisibility(View.GONE);
									slidingMessageText.setVisibility(View.GONE);
								}
								// 初始化用户头像
								if (!TextUtils
										.isEmpty(App.currentUser.getUserAvatar())) {
									imageFetcher.a(userAvatar,
											App.currentUser.getUserAvatar());
								} else {
									userAvatar
											.setImageResource(R.drawable.touxiang_xiangqing);
								}
								// 初始化用户名
								if (!TextUtils.isEmpty(App.currentUser
										.getUserName())) {
									userNameText.setText(App.currentUser
											.getUserName());
								}
								// 初始化用户电话
								if (!TextUtils.isEmpty(App.currentUser
										.getUserTel())) {

									userTelText.setText(App.currentUser
											.getUserTel());
								}
								// 初始化用户货币
								if (App.currentUser.getDiscountCoin().equals("")) {
									moneyText.setText("");
								} else {
									moneyText.setText(App.currentUser
											.getDiscountCoin());
								}
								// 显示用户是否为粉丝
								if (App.currentUser.getIs_fans() == 1) {
									vipIcon.setVisibility(View.VISIBLE);
									imageFetcher.a(vipIcon,
											App.currentUser.getFans_pic());
									userNameText.setTextColor(Color
											.parseColor("#ffc70a"));
								} else {
									vipIcon.setVisibility(View.GONE);
									userNameText.setTextColor(Color
											.parseColor("#ffffff"));
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Toast.makeText(HomeActivity.this, "网络刚才在开小差，检查后再试吧 ",
								Toast.LENGTH_LONG).show();
					};
				});
	}
	/**
	 * Rebuilds the banner from the JSON stored under retJson in the tonglan preferences and from
	 * the files tonglan0 to tonglan9. With cached JSON the banner shows at once and requestAdInfo
	 * refreshes the cache quietly. Without it, requestAdInfoWithLog builds the banner from the
	 * network.
	 */
	private void loadCachedAds() {
		
		
		//初始化广告之前清除缓存
		adViews.clear();
		SharedPreferences ads = getSharedPreferences("tonglan",
				Context.MODE_PRIVATE);
		if (ads.getString("retJson", "") != null && ads.getString("retJson", "").length()>0) {
			AdBO ad = ApiHelper
					.fromJson(ads.getString("retJson", ""), AdBO.class);
			if (ad != null && ad.pics != null && ad.pics.size() > 0) {

				adList = ad.pics;
				File file;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 从SDCard读取图片
					file = Environment.getExternalStorageDirectory();
				} else {
					// 没有SDCard则用应用程序缓存目录
					file = getCacheDir();
				}
				if (dotLayout.getChildCount() > 0) {
					dotLayout.removeAllViews();
				}
				File bitmapTemp = null;
				// Walks file indices 0 to 9 and stops once there is one view per ad. For example,
				// three ads with files 0, 1 and 2 present add three views and break at i = 3. A
				// missing file is skipped, so the view count can end below the ad count.
				for (int i = 0; i < 10; i++) {
					tempAdImage = new ImageView(HomeActivity.this);
					bitmapTemp = new File(file + "/calmevio/tonglan" + i);
					if (adViews.size() >= adList.size()) {
						break;
					}
					if (bitmapTemp.exists()) {
						// An OutOfMemoryError while decoding is swallowed, so the view gets
						// whatever cachedBitmap held from the previous decode.
						try {
							cachedBitmap = BitmapFactory.decodeFile(file
									+ "/calmevio/tonglan" + i);
						} catch (OutOfMemoryError outOfMemory) {

						}
						tempAdImage.setImageBitmap(cachedBitmap);
						tempAdImage.setScaleType(ScaleType.FIT_XY);

						adViews.add(tempAdImage);
						ImageView ivIcon = new ImageView(HomeActivity.this);
						if (i == 0) {
							ivIcon.setBackgroundResource(R.drawable.banner_dian_focus);
						} else {
							ivIcon.setBackgroundResource(R.drawable.banner_dian_blur);
						}
						dotLayout.addView(ivIcon);
					}
				}
				// pager gets the views only when at least one was built, and only then is the
				// quiet refresh requested.
				if (adViews.size() > 0) {
					pager.setupWithAds(HomeActivity.this, adViews,
							3000, dotLayout,
							R.layout.ad_bottom_item,
							R.id.ad_item_v,
							R.drawable.banner_dian_focus,
							R.drawable.banner_dian_blur,ad.ad_id,adList);
					requestAdInfo();
				}
				bitmapTemp.delete();
			}
		} else {
			requestAdInfoWithLog();
		}
	}

	/**
	 * Quiet refresh used when a cached banner is already showing. It stores the new ad JSON for
	 * the next launch and caches the thumbnails through showAdImages, but does not rebuild the
	 * pager. Its failure retries go through message 2 to the logging variant.
	 */
	private void requestAdInfo() {
		// Load AD Info
		Map<String, Object> params = new HashMap<String, Object>();
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getAdInfo,
				params), ServiceInterface.getAdInfo,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String responseJson = null;
						if (!TextUtils.isEmpty(content)) {
							responseJson = RequestEncoder.decode(content);
						} else {
							responseJson = content;
						}
						ResultBO result = ApiHelper.fromJson(responseJson,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
							
								// The data may be an object or an array. A non-empty array is
								// reduced to its first element's JSON text, so an array of two ad
								// objects is stored as the first object. A non-array value or an
								// empty array is kept as it came.
								String resultData = result.getResultData();
								if (resultData != null
										&& !TextUtils.isEmpty(resultData)) {
									JsonParser jsonParser = new JsonParser();
									if (jsonParser != null) {
										JsonElement jsonElement = jsonParser
												.parse(resultData);
										if (jsonElement != null
												&& jsonElement.isJsonArray()) {
											JsonArray jsonArray = (JsonArray) jsonElement;
											if (jsonArray.size() > 0) {
												resultData = jsonArray.get(0)
														.toString();
											}
										}
									}
								}
								// commit writes synchronously, and the text is saved even if it
								// then parses to no pictures. loadCachedAds reads this same key on
								// the next launch.
								SharedPreferences ads = getSharedPreferences(
										"tonglan", Context.MODE_PRIVATE);
								Editor edit = ads.edit();
								edit.putString("retJson", resultData);
								edit.commit();
								AdBO ad = ApiHelper.fromJson(resultData,
										AdBO.class);
								if (ad != null && ad.pics != null
										&& ad.pics.size() > 0) {

									adList = ad.pics;
									showAdImages(adList);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Starting from 0, failures one to three raise the counter to 1, 2 and 3,
						// and each sends message 2. The fourth failure sees 3 > 2 and sends
						// message 3 instead.
						if (adRetryCount > 2) {
							handler.sendEmptyMessage(3);
						} else {
							adRetryCount++;
							handler.sendEmptyMessage(2);
							super.onFailure(error);
						}
					}

				});
	}

	/**
	 * 加载轮播图片并缓存到磁盘
	 * 
	 * @param adList
	 */
	private void showAdImages(final List<AdBO> adList) {
		// Ad i loads into navImages[i], which has ten slots. On completion the bitmap is written
		// under tonglan plus i, the name loadCachedAds reads back, so ad order must match on the
		// next launch.
		for (int i = 0; i < adList.size(); i++) {
			final int index = i;
			App.imageLoader.displayImage(adList.get(i).thumb_img, navImages[i],
					imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View adImage) {

						}

						@Override
						public void onLoadingFailed(String adUrl,
								View adImage, FailReason adFailure) {
						}

						@Override
						public void onLoadingComplete(String adUrl,
								View adImage, Bitmap adBitmap) {
							// 缓存图片到磁盘，且下次进入程序时读取这张广告图片
							saveBitmap("tonglan" + index, adBitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl,
								View adImage) {
						}
					});
		}
	}

	/**
	 * Network build of the banner when nothing is cached. It builds the request with
	 * buildRequestParams and writes send, receive and failure lines through DebugLogger. It saves
	 * the JSON like requestAdInfo, creates one ImageView per ad, caches each thumbnail under
	 * tonglan plus its index, and hands the set to pager. A null result, a resultId other than 1
	 * or no pictures each show the network toast.
	 */
	private void requestAdInfoWithLog() {
		// Load AD Info
		Map<String, Object> params = new HashMap<String, Object>();
		RequestParams requestParams = RequestEncoder.buildRequestParams(
				ServiceInterface.getAdInfo, params);

		DebugLogger.writeLogToFile("开始发送请求", " 请求时间为"
				+ DebugLogger.getTimestamp());
		ApiClient.postAsync(requestParams, ServiceInterface.getAdInfo,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						DebugLogger.writeLogToFile("成功接收到数据", " 当前时间为"
								+ DebugLogger.getTimestamp() + "\r");
						DebugLogger
								.writeLogToFile("", " ===================================");
						super.onSuccess(content);
						String responseJson = null;
						if (!TextUtils.isEmpty(content)) {
							responseJson = RequestEncoder.decode(content);
						} else {
							responseJson = content;
						}
						ResultBO result = ApiHelper.fromJson(responseJson,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								
								String resultData = result.getResultData();
								if (resultData != null
										&& !TextUtils.isEmpty(resultData)) {
									JsonParser jsonParser = new JsonParser();
									if (jsonParser != null) {
										JsonElement jsonElement = jsonParser
												.parse(resultData);
										if (jsonElement != null
												&& jsonElement.isJsonArray()) {
											JsonArray jsonArray = (JsonArray) jsonElement;
											if (jsonArray.size() > 0) {
												resultData = jsonArray.get(0)
														.toString();
											}
										}
									}
								}
								
								
								SharedPreferences ads = getSharedPreferences(
										"tonglan", Context.MODE_PRIVATE);
								Editor edit = ads.edit();
								edit.putString("retJson", resultData);
								edit.commit();
								AdBO ad = ApiHelper.fromJson(resultData,
										AdBO.class);
								if (ad != null && ad.pics != null
										&& ad.pics.size() > 0) {
									adList = ad.pics;
									adViews.clear();
									for (int i = 0; i < adList.size(); i++) {
										tempAdImage = new ImageView(
												HomeActivity.this);
										// The listener returns false for every event, so it
										// consumes nothing and the pager still receives the
										// touches.
										tempAdImage.setOnTouchListener(new OnTouchListener() {

											@Override
											public boolean onTouch(View v,
													MotionEvent event) {
												switch (event.getAction()) {
												case MotionEvent.ACTION_DOWN:
													break;
												case MotionEvent.ACTION_UP:
													break;
												}
												return false;
											}
										});
										final int index = i;
										App.imageLoader.displayImage(
												adList.get(i).thumb_img,
												tempAdImage, imageOptions,
												new ImageLoadingListener() {

													@Override
													public void onLoadingStarted(
															String adUrl,
															View adImage) {
													}

													@Override
													public void onLoadingFailed(
															String adUrl,
															View adImage,
															FailReason adFailure) {
													}

													@Override
													public void onLoadingComplete(
															String adUrl,
															View adImage,
															Bitmap adBitmap) {
														// 缓存图片到磁盘，且下次进入程序时读取这张广告图片
														saveBitmap("tonglan"
																+ index,
																adBitmap);
													}

													@Override
													public void onLoadingCancelled(
															String adUrl,
															View adImage) {
													}
												});
										tempAdImage
												.setScaleType(ScaleType.FIT_XY);
										adViews.add(tempAdImage);
									}
									if (dotLayout.getChildCount() > 0) {
										dotLayout.removeAllViews();
									}
									// Dots are built only for two or more ads, so a single ad gets
									// no indicator here. loadCachedAds, by contrast, adds one dot
									// per view.
									if (adList.size() > 1) {
										for (int i = 0; i < adList.size(); i++) {
											ImageView ivIcon = new ImageView(
													HomeActivity.this);
											if (i == 0) {
												ivIcon.setBackgroundResource(R.drawable.banner_dian_focus);
											} else {
												ivIcon.setBackgroundResource(R.drawable.banner_dian_blur);
											}
											dotLayout.addView(ivIcon);
										}
									}
									if (adViews.size() > 0) {
										pager.setupWithAds(HomeActivity.this,
												adViews, 3000, dotLayout,
												R.layout.ad_bottom_item,
												R.id.ad_item_v,
												R.drawable.banner_dian_focus,
												R.drawable.banner_dian_blur,ad.ad_id,adList);
									}
								} else {
									Toast.makeText(HomeActivity.this,
											"网络刚才在开小差，检查后再试吧 ",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(HomeActivity.this, "网络刚才在开小差，检查后再试吧 ",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(HomeActivity.this, "网络刚才在开小差，检查后再试吧 ",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						DebugLogger.writeLogToFile("接受数据失败: ", " 当前时间时间为:"
								+ DebugLogger.getTimestamp() + "\r");
						DebugLogger
								.writeLogToFile("", " ===================================");
						if (adRetryCount > 2) {
							handler.sendEmptyMessage(3);
						} else {
							adRetryCount++;
							handler.sendEmptyMessage(2);
							super.onFailure(error);

						}
					}

				});
	}

	/**
	 * Asks getIndex for tile pictures and rotating messages, with a type taken from screen density
	 * by exact float comparison. For example, 3.0 sends "6", 1.5 sends "5" and 4.0 sends "7". Both
	 * 2.0 and any unlisted density, such as 1.0 or 2.625, send "4".
	 */
	private void requestIndex() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String type = "4";
		if (metrics.density == 1.5) {
			type = "5";
		} else if (metrics.density == 2) {
			type = "4";
		} else if (metrics.density == 2.5) {
			type = "6";
		} else if (metrics.density == 3) {
			type = "6";
		} else if (metrics.density == 4) {
			type = "7";
		} else {
			type = "4";
		}
		// Load Picture Info
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getIndex,
				params), ServiceInterface.getIndex,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						String responseJson = null;
						IndexBO indexBO;
						if (!TextUtils.isEmpty(content)) {
							responseJson = RequestEncoder.decode(content);
						} else {
							responseJson = content;
						}
						ResultBO result = ApiHelper.fromJson(responseJson,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {

								indexBO = ApiHelper.fromJson(
										result.getResultData(), IndexBO.class);
								List<IndexMessageBO> messages = indexBO
										.getMessage_list();
								// pictureList is replaced and drawn before the messages are
								// handled.
								pictureList = indexBO.getPictures_list();
								loadPictures();
								if (messages != null && messages.size() > 0) {
									// Messages are appended to messageList. The rotation thread is
									// started only when this response held at least one message.
									messageList.addAll(messages);
									adRotating = true;
									new Thread(new AdRotateTask()).start();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Failure handling mirrors the ad requests but uses its own counter: three
						// retries through message 4, then message 3.
						try {
							if (indexRetryCount > 2) {
								handler.sendEmptyMessage(3);
							} else {
								indexRetryCount++;
								handler.sendEmptyMessage(4);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Once the list is non-empty, entries 0 to 5 are drawn in fixed order into the tpt, ssm, zpt,
	 * ckpt, hd and yx tiles. Each finished bitmap is saved under its tile's name.
	 */
	private void loadPictures() {
		if (pictureList != null && pictureList.size() > 0) {
			App.imageLoader.displayImage(pictureList.get(0).getPicture(),
					tptImage, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View view) {
						}

						@Override
						public void onLoadingFailed(String adUrl, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String adUrl, View view,
								Bitmap bitmap) {
							// The key matches the file name showCachedImages reads, so the next
							// launch shows this image before the network answers.
							saveBitmap("tpt", bitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl, View view) {
						}
					});
			App.imageLoader.displayImage(pictureList.get(1).getPicture(),
					ssmImage, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View view) {
						}

						@Override
						public void onLoadingFailed(String adUrl, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String adUrl, View view,
								Bitmap bitmap) {
							saveBitmap("ssm", bitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl, View view) {
						}
					});
			
			App.imageLoader.displayImage(pictureList.get(2).getPicture(),
					zptImage, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View view) {
						}

						@Override
						public void onLoadingFailed(String adUrl, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String adUrl, View view,
								Bitmap bitmap) {
							saveBitmap("zpt", bitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl, View view) {
						}
					});
			
			App.imageLoader.displayImage(pictureList.get(3).getPicture(),
					ckptImage, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View view) {
						}

						@Override
						public void onLoadingFailed(String adUrl, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String adUrl, View view,
								Bitmap bitmap) {
							saveBitmap("ckpt", bitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl, View view) {
						}
					});
			
			App.imageLoader.displayImage(pictureList.get(4).getPicture(),
					hdImage, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View view) {
						}

						@Override
						public void onLoadingFailed(String adUrl, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String adUrl, View view,
								Bitmap bitmap) {
							saveBitmap("hd", bitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl, View view) {
						}
					});
			
			App.imageLoader.displayImage(pictureList.get(5).getPicture(),
					yxImage, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String adUrl, View view) {
						}

						@Override
						public void onLoadingFailed(String adUrl, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String adUrl, View view,
								Bitmap bitmap) {
							saveBitmap("yx", bitmap);
						}

						@Override
						public void onLoadingCancelled(String adUrl, View view) {
						}
					});
		}
	}

	/**
	 * Writes to <root>/calmevio/<key> on external storage, or to <cache>/<key> otherwise. PNG is
	 * lossless, so the quality value 100 has no effect. Write errors are only printed.
	 */
	public void saveBitmap(String key, Bitmap bm) {
		File tmpFile;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 保存到SDCard
			File rootFile = Environment.getExternalStorageDirectory();
			File dirFile = new File(rootFile + "/calmevio/");
			// mkdirs creates the calmevio folder on first use, so the FileOutputStream below has a
			// parent directory.
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			tmpFile = new File(rootFile, "/calmevio/" + key);
		} else {
			// 没有SDCard则用应用程序缓存目录
			File file = getCacheDir();
			tmpFile = new File(file, key);
		}
		// The whole PNG is encoded into memory first and then written in one call.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			FileOutputStream fos = new FileOutputStream(tmpFile);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the start to the main-thread handler 100 ms later instead of starting it inside the
	 * click, so the click handler returns first.
	 */
	private void startActivityDelayed(final Intent intent) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				UiUtils.startIntent(HomeActivity.this, intent);
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		// Tile layers open their screens through startActivityDelayed. The user-centre rows open
		// theirs at once through UiUtils and send anyone without an id above 0 to Login. user_name
		// does nothing for a logged-in user, and user_set opens Setting for everyone.
		switch (v.getId()) {
		case R.id.expand:
			// Expanding sets the ag_down icon and shows the details and the edit button;
			// collapsing sets ag_up and hides both.
			if (userDetailLayout.getVisibility() == View.GONE) {
				expandButton.setImageResource(R.drawable.ag_down);
				userDetailLayout.setVisibility(View.VISIBLE);
				userEditButton.setVisibility(View.VISIBLE);
			} else {
				userDetailLayout.setVisibility(View.GONE);
				expandButton.setImageResource(R.drawable.ag_up);
				userEditButton.setVisibility(View.GONE);

			}
			break;
		case R.id.layout_tpt_bg:
			startActivityDelayed(new Intent(this,DiscountPraiseActivity.class));
			break;
		case R.id.layout_ssm_bg:
			startActivityDelayed(new Intent(this,ShoppingFragment.class));
			break;
		case R.id.layout_zpt_bg:
			Intent intent=new Intent(this,BlogFragmentActivity.class);
			intent.putExtra("item", 0);
			startActivityDelayed(intent);
			break;
		case R.id.layout_ckpt_bg:
			 intent=new Intent(this,BlogFragmentActivity.class);
			intent.putExtra("item", 1);
			startActivityDelayed(intent);
			break;
		case R.id.layout_hd_bg:
			// Only the hd tile checks App.isGuest; the other tiles open for guests too.
			if (App.isGuest()) {
				startActivityDelayed(new Intent(this,Login.class));
				UiUtils.showMessage(HomeActivity.this, "请先登录！");
			} else {
				startActivityDelayed(new Intent(this,DiscoveryFragment.class));
			}
			break;
		case R.id.layout_yx_bg:
			startActivityDelayed(new Intent(this,GameActivity.class));
			break;
			
			
		case R.id.left_titlebar_iv:
			// 左滑菜单相关
			App.messagesRead = false;
			slidingMenu.toggle();
			break;
		case R.id.user_huibi:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				UiUtils.startIntent(this, new Intent(this,
						MyDiscountCoinNew.class));
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_name:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_edit:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				UiUtils.startIntent(this, new Intent(this,
						AccountSettings.class));
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_tiezi:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				UiUtils.startIntent(this, new Intent(this,
						TabTieZiNew.class));
				
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_xiaoxi:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				UiUtils.startIntent(this, new Intent(this,
						MessageActivity.class));
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_youhui:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				UiUtils.startIntent(this, new Intent(this,
						UserDiscount.class));
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_shoucang:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				// App.favoriteRemoved is set to false before the collection screen opens.
				App.favoriteRemoved = false;
				UiUtils.startIntent(this, new Intent(this,
						TabCollect.class));
			} else {
				UiUtils.startIntent(this, new Intent(this,
						Login.class));
			}
			break;
		case R.id.user_dingdan:
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				UiUtils.startIntent(this, new Intent(this, Order.class));
			} else {
				UiUtils.startIntent(this, new Intent(this, Login.class));
			}
			break;
		case R.id.user_set:
			UiUtils.startIntent(this, new Intent(this,
					Setting.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Posts the stored user name and password to doUserLogin. On resultId 1 with a parsable
		// user, that user becomes current and is saved with the flag true, its name is saved,
		// App.sessionKey is set, any receiveCoin reward is announced, and the menu data is loaded.
		// Any other resultId wipes the UserBO preferences, resets App.currentUser and shows the
		// server message. An unparsable reply only wipes the preferences. No onFailure is
		// overridden here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", TencentTokenStore.getUserName(this));
		params.put("passWord", TencentTokenStore.getPassword(this));
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.doUserLogin,
				params), ServiceInterface.doUserLogin,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String responseJson = null;
						if (!TextUtils.isEmpty(content)) {
							responseJson = RequestEncoder.decode(content);
						} else {
							responseJson = content;
						}
						ResultBO result = ApiHelper.fromJson(responseJson,
								ResultBO.class);
						if (result != null) {
							// 自动登录成功：保存用户信息
							if (result.getResultId() == 1) {
								UserBO userBo = ApiHelper.fromJson(
										result.getResultData(), UserBO.class);
								if (userBo != null) {
									App.currentUser = userBo;
									App.sessionKey = userBo.getSessionKey();
									TencentTokenStore.saveUser(HomeActivity.this,
											userBo, true);
									TencentTokenStore.saveUserName(HomeActivity.this,
											userBo.getUserName());

									// The message includes the count, so a receiveCoin of 5
									// reports 5 coins.
									if (userBo.getReceiveCoin() > 0) {
										UiUtils.showMessage(HomeActivity.this,
												"登录有奖，系统自动帮您领取"
														+ String.valueOf(userBo.getReceiveCoin()+ "个惠币。"));
									}
								}
								// This checks App.currentUser, not userBo, so when userBo is null
								// a user already loaded with an id still triggers loadUserInfo.
								if (App.currentUser != null
										&& App.currentUser.getUserId() > 0) {
									loadUserInfo();
								}
							} else {
								// 自动登录失败：清除本地缓存用户信息
								Editor edit = getSharedPreferences("UserBO",
										Context.MODE_PRIVATE).edit();
								edit.clear();
								edit.commit();
								App.currentUser = new UserBO();
								UiUtils.showMessage(HomeActivity.this,
										result.getResultMsg());
							}
						} else {
							// 自动登录失败：清除本地缓存用户信息
							Editor edit = getSharedPreferences("UserBO",
									Context.MODE_PRIVATE).edit();
							edit.clear();
							edit.commit();
						}

					}
				});
	}

	/**
	 * 广告点击跳转
	 * 
	 * @param ad
	 * @param activity
	 */
	public void handleAdClick(AdBO ad, Context activity) {
		// Uses the same type table as the message tap listener, reading type, relation_id and
		// store fields from the AdBO. This version also passes share_text to StoreBO and
		// QuestionBO, and share_text and share_img to the web view. A null ad or an unmatched type
		// opens nothing.
		if (ad != null) {
			switch (ad.type) {
			case 1:
				if (ad.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class));
				} else {
					Intent intent = new Intent(this, DiscountInfo.class);
					intent.putExtra("discountId", ad.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 2:
				if (ad.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class)
							.putExtra("activity", 1));
				} else {
					Intent intent = new Intent(this, GrouponInfo.class);
					intent.putExtra("discountId", ad.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 3:
				if (ad.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class)
							.putExtra("activity", 2));
				} else {
					Intent intent = new Intent(this, ActiveInfo.class);
					intent.putExtra("discountId", ad.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 4:
				// 商家
				if (ad.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this,
							ShoppingFragment.class));
				} else {
					// Unlike the message version, no ShoppingFragment or postion extras are added.
					Intent intent = new Intent(this, TabStore.class);
					StoreBO storeBO = new StoreBO();
					storeBO.setStoreId(ad.relation_id);
					storeBO.setStoreName(ad.store_name);
					storeBO.setIsHadGood(ad.is_had_good);
					storeBO.setIsHadDiscount(ad.is_had_discount);
					storeBO.setShareText(ad.share_text);
					intent.putExtra("storeBO", storeBO);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 5:
				if (ad.relation_id == 0) {
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 0);
					UiUtils.startIntent(this, intent);
				} else {
					// 先打开列表，再打开详情
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 0);
					UiUtils.startIntent(this, intent);
					
					intent = new Intent(this,
							ZhiPutianDetailActivityNew.class);
					QuestionBO question = new QuestionBO();
					question.setId(ad.relation_id);
					question.setShareText(ad.share_text);
					intent.putExtra("data", question);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 6:
				if (ad.relation_id == 0) {
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					UiUtils.startIntent(this, intent);
				} else {
					// 先打开列表，再打开详情
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					UiUtils.startIntent(this, intent);
				
					intent = new Intent(this, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", ad.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 7:
				if (ad.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class)
							.putExtra("activity", 1));
				} else {
					Intent intent = new Intent(this, CoinChartsInfo.class);
					intent.putExtra("coincharts_id", ad.relation_id);
					UiUtils.startIntent(this, intent);

				}
				break;
			case 8:
				// 摇钱树
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					UiUtils.startIntent(this, new Intent(this, MoneyTreeActivity.class));
				}
				break;
			case 9:
				Intent intent = new Intent(this, TabMain.class);
				intent.putExtra("activity", 1);
				intent.putExtra("isNewCharts", 1);
				intent.putExtra("group_id", ad.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 10:
				// 自定义链接
				intent = new Intent(this, DetailWebViewActivity.class);
				// The URL comes from ad.url, where the message version uses getLink_url.
				intent.putExtra("url", ad.url);
				intent.putExtra("titleName", ad.link_title);
				intent.putExtra("share_text", ad.share_text);
				intent.putExtra("share_img", ad.share_img);
				UiUtils.startIntent(this, intent);
				break;
			case 11:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.isBoBingLoaded = false;
					App.isShareEnabled = false;
					UiUtils.startIntent(this, new Intent(this,
							BoBingHomePageActivity.class));
				}
				break;
			case 12:
				intent = new Intent(this, BoBingAdLinkActivity.class);
				intent.putExtra("adLinkId", ad.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 13:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					UiUtils.startIntent(this, new Intent(this,
							MyDiscountCoinNew.class));
				}
				break;
			case 14:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					UiUtils.startIntent(this, new Intent(this,
							CoinExchange.class));
				}
				break;
			case 15:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.coinDescReload = 1;
					UiUtils.startIntent(this, new Intent(this,
							CoinDesc.class));
				}
				break;
			case 16:
				UiUtils.startIntent(this,
						new Intent(this, LotteryHomePageActivity.class));
				break;
			case 17:
				if (App.currentUser != null
						&& App.currentUser.getUserId() > 0) {
					intent = new Intent(this,
							LotteryDealersDetialActivity.class);
					intent.putExtra("store_id", ad.relation_id);
					UiUtils.startIntent(this, intent);
				} else {
					App.lotteryLoginPending = true;
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				}
				break;
			case 18:
				// 抽奖活动
				App.wheelSpinsLeft = 0;
				App.lotteryLoginPending = false;
				App.isLoadingMore = false;
				intent = new Intent(this, LotteryMainActivity.class);
				intent.putExtra("should_get_lottery_bmp", 1);
				UiUtils.startIntent(this, intent);
				break;
			case 19:
				intent = new Intent(this,
						ShowPutianCampaignActivityNew.class);
				intent.putExtra("data", ad.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 20:
				if (App.isGuest()) {
					UiUtils.startIntent(this,
							new Intent(this, Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.coinDescReload = 1;
					UiUtils.startIntent(this, new Intent(this,
							CoinExchange.class));
				}
				break;
			case 21:
				// 专辑
				if (ad.relation_id == 0) {
					intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					UiUtils.startIntent(this, intent);
					
				} else {
					intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					intent.putExtra("zhuanti", 1);
					intent.putExtra("group_id", ad.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 22:
				intent = new Intent(this,
						DiscountPraiseThemeActivity.class);
				intent.putExtra("group_id", ad.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 23:
				// 游戏
				intent = new Intent(this,
						GameActivity.class);
				intent.putExtra("group_id", ad.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			} 
		}
	}

	/**
	 * 通告点击跳转
	 * 
	 * @param announcement
	 */
	protected void handleAnnouncementClick(AnnouncementBO announcement) {
		// Dispatches on announcement.module with the same table as handleAdClick, with two
		// differences. Module 10 has no case and opens nothing, and module 23 opens GameActivity
		// without a group_id. The startup popup's confirm button calls it with the version's
		// pop_info.
		if (announcement != null) {
			switch (announcement.module) {
			case 1:
				if (announcement.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class));
				} else {
					Intent intent = new Intent(this, DiscountInfo.class);
					intent.putExtra("discountId", announcement.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 2:
				if (announcement.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class)
							.putExtra("activity", 1));
				} else {
					Intent intent = new Intent(this, GrouponInfo.class);
					intent.putExtra("discountId", announcement.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 3:
				if (announcement.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class)
							.putExtra("activity", 2));
				} else {
					Intent intent = new Intent(this, ActiveInfo.class);
					intent.putExtra("discountId", announcement.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 4:
				// 商家
				if (announcement.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this,
							ShoppingFragment.class));
				} else {
					Intent intent = new Intent(this, TabStore.class);
					StoreBO storeBO = new StoreBO();
					storeBO.setStoreId(announcement.relation_id);
					storeBO.setStoreName(announcement.store_name);
					storeBO.setIsHadGood(announcement.is_had_good);
					storeBO.setIsHadDiscount(announcement.is_had_discount);
					storeBO.setShareText(announcement.share_text);
					intent.putExtra("storeBO", storeBO);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 5:
				if (announcement.relation_id == 0) {
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 0);
					UiUtils.startIntent(this, intent);
				} else {
					// 先打开列表，再打开详情
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 0);
					UiUtils.startIntent(this, intent);
					
					intent = new Intent(this,
							ZhiPutianDetailActivityNew.class);
					QuestionBO question = new QuestionBO();
					question.setId(announcement.relation_id);
					question.setShareText(announcement.share_text);
					intent.putExtra("data", question);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 6:
				if (announcement.relation_id == 0) {
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					UiUtils.startIntent(this, intent);
					
				} else {
					// 先打开列表，再打开详情
					Intent intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					UiUtils.startIntent(this, intent);
					
					intent = new Intent(this, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", announcement.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 7:
				if (announcement.relation_id == 0) {
					UiUtils.startIntent(this, new Intent(this, TabMain.class)
							.putExtra("activity", 1));
				} else {
					Intent intent = new Intent(this, CoinChartsInfo.class);
					intent.putExtra("coincharts_id", announcement.relation_id);
					UiUtils.startIntent(this, intent);

				}
				break;
			case 8:
				// 摇钱树
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					UiUtils.startIntent(this, new Intent(this,
							MoneyTreeActivity.class));
				}
				break;
			case 9:
				Intent intent = new Intent(this, TabMain.class);
				intent.putExtra("activity", 1);
				intent.putExtra("isNewCharts", 1);
				intent.putExtra("group_id", announcement.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 11:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.isBoBingLoaded = false;
					App.isShareEnabled = false;
					UiUtils.startIntent(this, new Intent(this,
							BoBingHomePageActivity.class));
				}
				break;
			case 12:
				intent = new Intent(this, BoBingAdLinkActivity.class);
				intent.putExtra("adLinkId", announcement.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 13:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					UiUtils.startIntent(this, new Intent(this,
							MyDiscountCoinNew.class));
				}
				break;
			case 14:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					UiUtils.startIntent(this, new Intent(this,
							CoinExchange.class));
				}
				break;
			case 15:
				if (App.isGuest()) {
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.coinDescReload = 1;
					UiUtils.startIntent(this, new Intent(this,
							CoinDesc.class));
				}
				break;
			case 16:
				UiUtils.startIntent(this,
						new Intent(this, LotteryHomePageActivity.class));
				break;
			case 17:
				if (App.currentUser != null
						&& App.currentUser.getUserId() > 0) {
					intent = new Intent(this,
							LotteryDealersDetialActivity.class);
					intent.putExtra("store_id", announcement.relation_id);
					UiUtils.startIntent(this, intent);
				} else {
					App.lotteryLoginPending = true;
					UiUtils.startIntent(this, new Intent(this,
							Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				}
				break;
			case 18:
				// 抽奖活动
				App.wheelSpinsLeft = 0;
				App.lotteryLoginPending = false;
				App.isLoadingMore = false;
				intent = new Intent(this, LotteryMainActivity.class);
				intent.putExtra("should_get_lottery_bmp", 1);
				UiUtils.startIntent(this, intent);
				break;
			case 19:
				intent = new Intent(this,
						ShowPutianCampaignActivityNew.class);
				intent.putExtra("data", announcement.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 20:
				if (App.isGuest()) {
					UiUtils.startIntent(this,
							new Intent(this, Login.class));
					UiUtils.showMessage(HomeActivity.this, "请先登录！");
				} else {
					App.coinDescReload = 1;
					UiUtils.startIntent(this, new Intent(this,
							CoinExchange.class));
				}
				break;
			case 21:
				// 专辑
				if (announcement.relation_id == 0) {
					intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					UiUtils.startIntent(this, intent);
				} else {
					intent = new Intent(this, BlogFragmentActivity.class);
					intent.putExtra("item", 1);
					intent.putExtra("zhuanti", 1);
					intent.putExtra("group_id", announcement.relation_id);
					UiUtils.startIntent(this, intent);
				}
				break;
			case 22:
				intent = new Intent(this,
						DiscountPraiseThemeActivity.class);
				intent.putExtra("group_id", announcement.relation_id);
				UiUtils.startIntent(this, intent);
				break;
			case 23:
				// 游戏
				intent = new Intent(this,
						GameActivity.class);
				UiUtils.startIntent(this, intent);
				break;
			}
		}
	}

	/**
	 * 后台加载启动图、弹窗信息并检查版本更新
	 */
	private class StartupCheckThread extends Thread {
		/**
		 * Filled from PackageManager between the splash request and the version check. The update
		 * dialogs appear only when the server's code is larger.
		 */
		private int versionCode;

		@Override
		public void run() {
			super.run();
			Looper.prepare();
			startupLooper = Looper.myLooper();
			try {						
				// 加载启动图信息
				Map<String, Object> params = new HashMap<String, Object>();
				// The width selects the splash type: 480 sends 4, 720 sends 5, and any other
				// value, including the field's default 0, sends 12.
				if (screenWidth == 480) {
					params.put("type", 4);
				} else if (screenWidth == 720) {
					params.put("type", 5);
				} else {
					params.put("type", 12);
				}
				ResultBO result = ApiHelper.fromJson(ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getAppBase, params),ServiceInterface.getAppBase), ResultBO.class);
				if (result != null && result.getResultId() == 1) {
					// The raw getAppBase data is stored before parsing, whether or not a new
					// splash follows.
					TencentTokenStore.saveAppBase(HomeActivity.this, result.getResultData());
					SplashBO splashBO = ApiHelper.fromJson(result.getResultData(), SplashBO.class);
					if (splashBO != null) {
						int code = TencentTokenStore.getSplashCode(HomeActivity.this);
						// Example: with stored code 3 and server code 4, the new image is
						// downloaded and saved, then 4 is stored. If the download returns null,
						// the code is not stored, so the next launch tries again. A server code of
						// 3 or lower skips the download.
						if (splashBO.code > code) {
							Bitmap newSplash = ImageUtil2.downloadBitmap(splashBO.content);
							if (newSplash != null) {
								String path = ImageUtil2.saveBitmap(HomeActivity.this, "imageDownload", newSplash);
								TencentTokenStore.saveSplashPath(HomeActivity.this, path);
								if (newSplash != null) {
									newSplash.recycle();
								}
								TencentTokenStore.saveSplashCode(HomeActivity.this,
										splashBO.code);
							}
						}
					}
				}
				// Load current version code
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;

				params = new HashMap<String, Object>();
				ResultBO versionResult = ApiHelper.fromJson(ApiClient.postSync(
						RequestEncoder.encode(
								ServiceInterface.checkLatestVersion, params),
						ServiceInterface.checkLatestVersion), ResultBO.class);
				if (versionResult != null) {
					final VersionBO version = ApiHelper.fromJson(
							versionResult.getResultData(), VersionBO.class);
					if (version != null) {
						// The popup counter is kept per day and per popup: a new day, or the same
						// day with a different pop_id, resets it to 0. With pop_num 2, the first
						// two launches of a day show the popup and raise the count to 1, then 2.
						// The third launch fails 2 > 2 and shows nothing.
						if (version.pop_info != null) {
							// 获取当前时间
							String dateStr;
							Date date = new Date();
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd");
							dateStr = format.format(date);
							// The date key is formatted yyyy-MM-dd in the device's default time
							// zone.
							if (AppUtils.equalsNonEmpty(dateStr,
									TencentTokenStore.getPopDate(HomeActivity.this))) {
								if (TencentTokenStore.getPopId(HomeActivity.this) != version.pop_info.pop_id) {
									TencentTokenStore.savePopCount(HomeActivity.this, 0);
									TencentTokenStore
											.savePopId(HomeActivity.this, version.pop_info.pop_id);
								}
							} else {
								TencentTokenStore.savePopDate(HomeActivity.this, dateStr);
								TencentTokenStore.savePopCount(HomeActivity.this, 0);
								TencentTokenStore.savePopId(HomeActivity.this, version.pop_info.pop_id);
							}
							if (version.pop_info.pop_num > TencentTokenStore
									.getPopCount(HomeActivity.this)) {
								// The count is raised before showing, so a popup counts as shown
								// even if it is dismissed at once.
								TencentTokenStore.savePopCount(HomeActivity.this,
										TencentTokenStore.getPopCount(HomeActivity.this) + 1);
								adPopup = new AdPopupDialog(
										HomeActivity.this,
										version.pop_info.pop_text,
										version.pop_info.pop_img,
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												adPopup.dismiss();
												// The popup is dismissed first, then the
												// announcement target opens.
												handleAnnouncementClick(version.pop_info);
											}
										}, new OnClickListener() {

											@Override
											public void onClick(View v) {
												adPopup.dismiss();
											}
										}, displayMetrics);
								adPopup.setCanceledOnTouchOutside(true);
								adPopup.show();
							}
						}
						// isUpdate 1 is the forced path. The later button exits the app through
						// ActivityRegistry, and the dismiss listener also exits while forceUpdate
						// is true.
						if (version.isUpdate == 1) {
							// 强制更新
							String message = "为了确保软件能正常运行，建议您立即升级！";
							forceUpdate = true;
							// Example: an installed versionCode of 20 and server code 21 show the
							// dialog; a server code of 20 or below shows nothing.
							if (version.code > versionCode) {
								updateDialog = new ConfirmDialog(
										HomeActivity.this,
										message,
										version.desc,
										"更新",
										"稍后更新",
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														HomeActivity.this,
														UpdateLoading.class);
												UiUtils.startAndFinish(
														HomeActivity.this,
														intent);
											}
										}, new OnClickListener() {

											@Override
											public void onClick(View v) {
												ActivityRegistry.getInstance()
														.exitApp(
																HomeActivity.this);
											}
										});
								updateDialog.show();
								updateDialog
										.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												if (forceUpdate) {

													ActivityRegistry
															.getInstance()
															.exitApp(
																	HomeActivity.this);
												}
											}
										});
								updateDialog.setCanceledOnTouchOutside(false);
							}
						} else {
							// Optional path: the later button only dismisses the dialog, and
							// touching outside does not close it.
							String message = "最新版本" + version.name + "是否更新？";
							if (version.code > versionCode) {
								updateDialog = new ConfirmDialog(
										HomeActivity.this,
										message,
										version.desc,
										"更新",
										"稍后更新",
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														HomeActivity.this,
														UpdateLoading.class);
												UiUtils.startAndFinish(
														HomeActivity.this,
														intent);
											}
										}, new OnClickListener() {

											@Override
											public void onClick(View v) {
												updateDialog.dismiss();
											}
										});
								updateDialog.show();
								updateDialog.setCanceledOnTouchOutside(false);
							}
						}
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			Looper.loop();
		}
	}

	/**
	 * 每3秒轮换一条首页消息
	 */
	private class AdRotateTask implements Runnable {
		@Override
		public void run() {
			while (adRotating) {
				if (messageList != null && messageList.size() > 0) {
					if (adIndex >= messageList.size()) {
						adIndex = 0;
					}
					if (adIndex < messageList.size()) {
						handler.sendEmptyMessage(MSG_SWITCH_MESSAGE);
						try {
							Thread.sleep(3000);
							adIndex++;
						} catch (Exception e) {

						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(this, "再按一次退出优享汇", Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				ActivityRegistry.getInstance().exitApp(HomeActivity.this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
