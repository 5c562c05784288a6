/*
 * Handles JPush broadcasts. When the user opens a notification, it parses the notification's extra
 * JSON into a JpushBO and starts the screen chosen by that message's type; every other action is
 * only logged. Routing leaves its choice in static App fields (pushType, pendingMainTab and
 * several lottery and BoBing flags) and keeps the parsed message in lastMessage, so code that runs
 * after this receiver returns can still see them. Which screen a type opens depends on
 * App.isGuideEnabled: types 0–5 and 16–18 behave the same either way, while 6–15 go to different
 * screens. A private helper turns a bundle's extras into readable text, expanding the extra JSON
 * key by key.
 */
package com.calmevio.putianapp.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.SplashActivity;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianZhuantiActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.JpushBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息接收器
 */
public class JpushReceiver extends BroadcastReceiver {

	/**
	 * Log tag shared by the DebugLogger calls in onReceive and the Log calls in bundleToString.
	 */
	private static final String TAG = "JpushReceiver";
	/**
	 * Holds the parsed extras of the most recently opened notification. Each
	 * ACTION_NOTIFICATION_OPENED broadcast replaces it with whatever fromJson returns, and it is
	 * public static so it outlives this receiver call.
	 */
	public static JpushBO lastMessage;

	/**
	 * Dispatches on the intent action by calling constant.equals(action), so an intent with a null
	 * action matches no branch and ends in the final logging branch.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// The extras bundle is read once here. Besides being read directly, it is copied with
		// putExtras into most of the intents started below, so those target screens receive the
		// raw JPush extras as well.
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration id is only logged here; nothing in this receiver stores it.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			DebugLogger.debug(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			DebugLogger.debug(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			DebugLogger.debug(TAG, "接收到推送下来的通知");

			// Bundle.getInt returns 0 when the key is absent, so a missing id is logged as 0.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			DebugLogger.debug(TAG, "接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			DebugLogger.debug(TAG, "用户点击打开了通知");

			// EXTRA_EXTRA carries the custom JSON attached to the notification. Its type and
			// relation_id fields, once parsed into JpushBO, drive all of the routing below.
			String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			lastMessage = ApiHelper.fromJson(extraJson, JpushBO.class);
			// pushType is reset to 0 before routing, so a null message or a type with no branch
			// below (for example 19, or 7 to 11 and 13 to 14 when guide mode is on) leaves it at
			// 0.
			App.pushType = 0;
			if (lastMessage != null) {
				// When no home screen has opened yet, only the splash page is started
				// and pushType keeps the push type, so routing to the target screen is left to
				// whatever reads App.pushType later; lastMessage stays set for that reader.
				if (App.homeOpened == false) {
					// 显示闪屏页
					Intent i = new Intent(context, SplashActivity.class);
					// Every activity start in this receiver sets FLAG_ACTIVITY_NEW_TASK because
					// the context passed to a BroadcastReceiver is not an Activity, and Android
					// refuses such starts without a new-task flag.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					// For example, opening a type 5 push before any home screen exists starts only
					// the splash page and leaves pushType at 5.
					App.pushType = lastMessage.type;
				} else {
					// Picks which of the two routing tables applies; the guide-on table has no
					// branch for types 7, 8, 10, 11, 13 or 14.
					if (App.isGuideEnabled) {
						if (lastMessage.type == 0) {
							App.pushType = 0;
							// pendingMainTab tells MainActivity which tab to show. Type 0 selects
							// 2, types 1 and 2 select 0, and type 4 selects 1.
							App.pendingMainTab = 2;
							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 1) {
							App.pushType = 1;
							App.pendingMainTab = 0;

							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							// Types 1 and 2 pass item 1, while type 4 passes item 0, alongside
							// their different pendingMainTab values.
							i.putExtra("item", 1);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 2) {
							App.pushType = 2;
							App.pendingMainTab = 0;

							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.putExtra("item", 1);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

							// MainActivity is started first and the detail screen second, so the
							// detail screen is the one launched last. It receives relation_id
							// under the key data.
							Intent i1 = new Intent(context, ShowPutianDetialActivityNew.class);
							i1.putExtra("data", lastMessage.relation_id);
							i1.putExtras(bundle);
							i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i1);
						} else if (lastMessage.type == 3) {
							App.pushType = 3;

							// Type 3 opens the topic screen with relation_id as group_id, plus
							// fixed item and zhuanti flags of 1.
							Intent i = new Intent(context, ShowPutianZhuantiActivity.class);
							i.putExtra("item", 1);
							i.putExtra("zhuanti", 1);
							i.putExtra("group_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 4) {
							App.pushType = 4;
							App.pendingMainTab = 1;

							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.putExtra("item", 0);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 5) {
							App.pushType = 5;

							Intent i = new Intent(context, ZhiPutianDetailActivityNew.class);
							// Type 5 wraps relation_id in a QuestionBO that has only its id set.
							// Unlike most branches, it copies none of the push bundle into the
							// intent.
							QuestionBO data = new QuestionBO();
							data.setId(lastMessage.relation_id);
							i.putExtra("data", data);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 6) {
							App.pushType = 6;

							// With guide mode on, types 6, 9 and 12 open the same
							// OnlineStoreActivity with the same extras and differ only in the
							// pushType they record.
							Intent i = new Intent(context, OnlineStoreActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 9) {
							App.pushType = 9;

							Intent i = new Intent(context, OnlineStoreActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 12) {
							App.pushType = 12;

							Intent i = new Intent(context, OnlineStoreActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 15) {
							// 指定商店的促销信息
							App.pushType = 15;
							// With guide mode on, type 15 opens a store's promotion detail, keyed
							// by relation_id as store_id.
							Intent i = new Intent(context, OnlineStoreActivitiesDetailActivity.class);
							i.putExtra("store_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 16) {
							// 摇钱树
							if (App.isGuest()) {
								// 若还未登录，先要求登录
								Intent i = new Intent(context, Login.class);
								// Guests are sent to Login with a toast instead of the money tree.
								// Only this guest path records pushType 16; the logged-in path
								// leaves it at the 0 set before routing.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
								UiUtils.showMessage(context, "请先登录！");

								App.pushType = 16;
							} else {
								Intent i = new Intent(context, MoneyTreeActivity.class);
								i.putExtras(bundle);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}

						} else if (lastMessage.type == 17) {
							// 游乐餐桌：大转盘
							App.pushType = 17;
							// Before the wheel screen starts, three lottery-related App fields are
							// reset (spins left to 0, pending login and loading-more to false),
							// and the screen is asked to fetch its bitmap through
							// should_get_lottery_bmp = 1.
							App.wheelSpinsLeft = 0;
							App.lotteryLoginPending = false;
							App.isLoadingMore = false;

							Intent i = new Intent(context, LotteryMainActivity.class);
							i.putExtra("should_get_lottery_bmp", 1);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 18) {
							// Type 18 follows the same guest check as type 16 and records pushType
							// 18 only when the user is a guest.
							if (App.isGuest()) {
								// 若还未登录，先要求登录
								Intent i = new Intent(context, Login.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
								UiUtils.showMessage(context, "请先登录！");

								App.pushType = 18;
							} else {
								// For logged-in users, the BoBing loaded and share flags are
								// cleared before the home page starts; no push extras are passed
								// to it.
								App.isBoBingLoaded = false;
								App.isShareEnabled = false;
								Intent i = new Intent(context, BoBingHomePageActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						}
					} else {
						// With guide mode off, types 0–5 and 16–18 route exactly as in the
						// guide-on table above, while 6–15 open discount, chart and tab screens
						// instead.
						if (lastMessage.type == 0) {
							App.pushType = 0;
							App.pendingMainTab = 2;
							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 1) {
							App.pushType = 1;
							App.pendingMainTab = 0;

							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.putExtra("item", 1);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 2) {
							App.pushType = 2;
							App.pendingMainTab = 0;

							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.putExtra("item", 1);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

							Intent i1 = new Intent(context, ShowPutianDetialActivityNew.class);
							i1.putExtra("data", lastMessage.relation_id);
							i1.putExtras(bundle);
							i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i1);
						} else if (lastMessage.type == 3) {
							App.pushType = 3;

							Intent i = new Intent(context, ShowPutianZhuantiActivity.class);
							i.putExtra("item", 1);
							i.putExtra("zhuanti", 1);
							i.putExtra("group_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 4) {
							App.pushType = 4;
							App.pendingMainTab = 1;

							Intent i = new Intent(context, MainActivity.class);
							i.putExtras(bundle);
							i.putExtra("item", 0);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 5) {
							App.pushType = 5;

							Intent i = new Intent(context, ZhiPutianDetailActivityNew.class);
							QuestionBO data = new QuestionBO();
							data.setId(lastMessage.relation_id);
							i.putExtra("data", data);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 6) {
							// 打开网上电子优惠
							App.pushType = 6;

							// Type 6 opens the discount list. Here it is not the online store that
							// the guide-on table uses.
							Intent i = new Intent(context, DiscountPraiseActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 7) {
							// 打开网上电子优惠的指定商家详情
							App.pushType = 7;

							// Type 7 opens one merchant's discount detail, with relation_id passed
							// as store_id.
							Intent i = new Intent(context, DiscountPraiseInfoActivity.class);
							i.putExtra("store_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 8) {
							// 打开网上电子优惠的指定分组信息
							App.pushType = 8;

							Intent i = new Intent(context, DiscountPraiseThemeActivity.class);
							i.putExtra("group_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 9) {
							// 打开活动专区
							App.pushType = 9;

							// Types 9 and 11 both open TabMain with activity = 1. Type 11
							// additionally sets isNewCharts and passes relation_id as group_id.
							Intent i = new Intent(context, TabMain.class);
							i.putExtra("activity", 1);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 10) {
							App.pushType = 10;

							// Type 10 opens a single chart entry, with relation_id passed as
							// coincharts_id.
							Intent i = new Intent(context, CoinChartsInfo.class);
							i.putExtra("coincharts_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 11) {
							App.pushType = 11;

							Intent i = new Intent(context, TabMain.class);
							i.putExtra("activity", 1);
							i.putExtra("isNewCharts", 1);
							i.putExtra("group_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 12) {
							App.pushType = 12;

							// Type 12 opens the exercise list, and type 13 opens one exercise,
							// with relation_id passed as activity_id.
							Intent i = new Intent(context, DiscountPraiseExerciseActivity.class);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

						} else if (lastMessage.type == 13) {
							App.pushType = 13;

							Intent i = new Intent(context, DiscountPraiseExerciseInfoActivity.class);
							i.putExtra("activity_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

						} else if (lastMessage.type == 14) {
							// 点赞促销：指定分组信息
							App.pushType = 14;

							// Types 8 and 14 open the same theme screen with the relation id as
							// group_id, differing only in the pushType they record.
							Intent i = new Intent(context, DiscountPraiseThemeActivity.class);
							i.putExtra("group_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

						} else if (lastMessage.type == 15) {
							// 点赞促销
							App.pushType = 15;
							// Type 15 here opens the same merchant detail screen as type 7,
							// whereas with guide mode on it opens the online-store promotion
							// detail.
							Intent i = new Intent(context, DiscountPraiseInfoActivity.class);
							i.putExtra("store_id", lastMessage.relation_id);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 16) {
							// 摇钱树
							if (App.isGuest()) {
								// 若还未登录，先要求登录
								Intent i = new Intent(context, Login.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
								UiUtils.showMessage(context, "请先登录！");

								App.pushType = 16;
							} else {
								Intent i = new Intent(context, MoneyTreeActivity.class);
								i.putExtras(bundle);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}

						} else if (lastMessage.type == 17) {
							// 游乐餐桌：大转盘
							App.pushType = 17;
							App.wheelSpinsLeft = 0;
							App.lotteryLoginPending = false;
							App.isLoadingMore = false;

							Intent i = new Intent(context, LotteryMainActivity.class);
							i.putExtra("should_get_lottery_bmp", 1);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else if (lastMessage.type == 18) {
							if (App.isGuest()) {
								// 若还未登录，先要求登录
								Intent i = new Intent(context, Login.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
								UiUtils.showMessage(context, "请先登录！");

								App.pushType = 18;
							} else {
								App.isBoBingLoaded = false;
								App.isShareEnabled = false;
								Intent i = new Intent(context, BoBingHomePageActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						}
					}
				}
			}

			// 如果是富媒体消息
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// Rich-push callbacks are only logged, together with their extra payload.
			DebugLogger.debug(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// getBooleanExtra returns false when the extra is absent, so a missing value is logged
			// as disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			DebugLogger.debug(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "
					+ connected);

		} else {
			// Any other action, including a null one, is only logged by name.
			DebugLogger.debug(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	@SuppressLint("NewApi")
	private static String bundleToString(Bundle bundle) {
		// Builds one line per bundle key in the form "\nkey:K, value:V". Two keys are read with
		// their own getters (the notification id as an int, the connection change as a boolean),
		// and every remaining key except the extra JSON is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				continue;
			}
			if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
				continue;
			}
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra string adds no lines; a log message is written and the next key
				// is handled.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					// If the extra is not valid JSON, the error is logged and the key adds nothing
					// to the output.
					JSONObject extraObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = extraObject.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						// Each JSON member becomes its own line with the outer key repeated. For
						// example, {"type":2,"relation_id":5} yields two lines, one for type and
						// one for relation_id, with values converted by optString.
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + extraObject.optString(myKey) + "]");
					}
					continue;
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
					continue;
				}
			}
			// All keys without a special case fall through to getString.
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}

	public static String getPlaceholder(Context context) {
		return null;
	}

}
