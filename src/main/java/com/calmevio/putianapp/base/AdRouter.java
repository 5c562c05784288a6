/*
 * Opens the screen for one tapped ad. route picks the ad by position and switches on its numeric
 * type. For most types, a relation_id of 0 opens a general tab or list screen and a non-zero id
 * opens the matching detail screen with that id as an extra. Several types first send guests to
 * Login and return, and some set shared App flags before starting a screen. Any other non-null ad,
 * including an unknown type, then has its thumb_id reported through ApiHelper.postAdClick.
 */
package com.calmevio.putianapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.CoinDesc;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GameActivity;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianZhuantiActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

/**
 * Stateless; routing works only on the AdBO fields and the static App flags.
 */
public class AdRouter {
	/**
	 * 进入下级页面
	 */
	public static void route(int pos, List<AdBO> adList, Activity activity) {
		// The modulo lets pos run past the end of the list: pos 7 with 3 ads picks index 1. adList
		// must not be empty, since pos % 0 throws ArithmeticException, and a negative pos gives a
		// negative index.
		AdBO bo = adList.get(pos % adList.size());
		// A null entry opens nothing and reports no click.
		if (bo != null) {
			switch (bo.type) {
			case 1://折上折
				// Without a specific discount id the general TabMain screen opens instead of
				// DiscountInfo.
				if (bo.relation_id == 0) {
					UiUtils.startIntent(activity, new Intent(activity,
							TabMain.class));
				} else {
					Intent intent = new Intent(activity, DiscountInfo.class);
					intent.putExtra("discountId", bo.relation_id);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 2://拼团
				if (bo.relation_id == 0) {
					// TabMain gets "activity" = 1 here, 2 for type 3 and no extra for type 1,
					// which is what tells these zero-id entries apart.
					UiUtils.startIntent(activity,
							new Intent(activity, TabMain.class).putExtra(
									"activity", 1));
				} else {
					Intent intent = new Intent(activity, GrouponInfo.class);
					intent.putExtra("discountId", bo.relation_id);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 3://活动
				if (bo.relation_id == 0) {
					UiUtils.startIntent(activity,
							new Intent(activity, TabMain.class).putExtra(
									"activity", 2));
				} else {
					Intent intent = new Intent(activity, ActiveInfo.class);
					intent.putExtra("discountId", bo.relation_id);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 4://商家详情
				if (bo.relation_id == 0) {
					UiUtils.startIntent(activity, new Intent(activity,
							ShoppingFragment.class));
				} else {
					// TabStore receives a StoreBO built from the ad's own id, name, flags and
					// share text rather than a bare id.
					Intent intent = new Intent(activity, TabStore.class);
					StoreBO storeBo = new StoreBO();
					storeBo.setStoreId(bo.relation_id);
					storeBo.setStoreName(bo.store_name);
					storeBo.setIsHadGood(bo.is_had_good);
					storeBo.setIsHadDiscount(bo.is_had_discount);
					storeBo.setShareText(bo.share_text);
					intent.putExtra("storeBO", storeBo);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 5://问答详情
				if (bo.relation_id == 0) {
					// pendingMainTab is set before MainActivity starts so that screen reads the new
					// value.
					App.pendingMainTab = 1;
					UiUtils.startIntent(activity, new Intent(activity,
							MainActivity.class));
				} else {
					// MainActivity is started first on tab 1 and the question detail second, so
					// the detail opens above it.
					App.pendingMainTab = 1;
					UiUtils.startIntent(activity, new Intent(activity,
							MainActivity.class));
					Intent intent = new Intent(activity,
							ZhiPutianDetailActivityNew.class);
					QuestionBO questionBO = new QuestionBO();
					questionBO.setId(bo.relation_id);
					questionBO.setShareText(bo.share_text);
					intent.putExtra("data", questionBO);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 6://秀详情
				if (bo.relation_id == 0) {
					App.pendingMainTab = 0;
					UiUtils.startIntent(activity, new Intent(activity,
							MainActivity.class));
				} else {
					App.pendingMainTab = 0;
					UiUtils.startIntent(activity, new Intent(activity,
							MainActivity.class));
					Intent intent = new Intent(activity,
							ShowPutianDetialActivityNew.class);
					// The show detail gets the raw relation_id as "data", while type 5 wraps its
					// id in a QuestionBO.
					intent.putExtra("data", bo.relation_id);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 7://排行榜详情
				if (bo.relation_id == 0) {
					UiUtils.startIntent(activity,
							new Intent(activity, TabMain.class).putExtra(
									"activity", 1));
				} else {
					Intent intent = new Intent(activity, CoinChartsInfo.class);
					// A ranking detail uses the key "coincharts_id", not the "discountId" key of
					// types 1 to 3.
					intent.putExtra("coincharts_id", bo.relation_id);
					UiUtils.startIntent(activity, intent);
				}
				break;
			case 8://摇钱树
				// Guests are sent to Login and the method returns at once, so no ad click is
				// posted for them; types 11, 13, 14, 15 and 20 do the same.
				if (App.isGuest()) {
					UiUtils.startIntent(activity, new Intent(activity,
							Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				} else {
					UiUtils.startIntent(activity, new Intent(activity,
							MoneyTreeActivity.class));
				}
				break;
			case 9://新排行榜
				// relation_id is passed as group_id even when it is 0, and isNewCharts=1 marks
				// this entry apart from type 7's plain TabMain call.
				Intent jpjIntent = new Intent(activity, TabMain.class);
				jpjIntent.putExtra("activity", 1);
				jpjIntent.putExtra("isNewCharts", 1);
				jpjIntent.putExtra("group_id", bo.relation_id);
				UiUtils.startIntent(activity, jpjIntent);
				break;
			case 10://网页
				// Web ads ignore relation_id and pass url, title and share data straight from the
				// ad.
				Intent intent = new Intent(activity, DetailWebViewActivity.class);
				intent.putExtra("url", bo.url);
				intent.putExtra("titleName", bo.link_title);
				intent.putExtra("share_text", bo.share_text);
				intent.putExtra("share_img", bo.share_img);
				UiUtils.startIntent(activity, intent);
				break;
			case 11://博饼首页
				if (App.isGuest()) {
					UiUtils.startIntent(activity, new Intent(activity,
							Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				} else {
					// Both flags are cleared before BoBingHomePageActivity opens, so it starts in
					// a not-loaded, share-disabled state.
					App.isBoBingLoaded = false;
					App.isShareEnabled = false;
					UiUtils.startIntent(activity, new Intent(activity,
							BoBingHomePageActivity.class));
				}
				break;
			case 12://博饼广告链接
				// The link screen opens even when relation_id is 0, with that value as adLinkId.
				Intent ad = new Intent(activity, BoBingAdLinkActivity.class);
				ad.putExtra("adLinkId", bo.relation_id);
				UiUtils.startIntent(activity, ad);
				break;
			case 13://我的惠币
				if (App.isGuest()) {
					UiUtils.startIntent(activity, new Intent(activity,
							Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				} else {
					UiUtils.startIntent(activity, new Intent(activity,
							MyHuibiActivity.class));
				}
				break;
			case 14://兑换商城
				if (App.isGuest()) {
					UiUtils.startIntent(activity, new Intent(activity,
							Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				} else {
					UiUtils.startIntent(activity, new Intent(activity,
							CoinExchange.class));
				}
				break;
			case 15://币说明
				if (App.isGuest()) {
					UiUtils.startIntent(activity, new Intent(activity,
							Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				} else {
					// coinDescReload is set to 1 before the coin screen opens; type 20 does the same.
					App.coinDescReload = 1;
					UiUtils.startIntent(activity, new Intent(activity,
							CoinDesc.class));
				}
				break;
			case 16://抽奖首页
				// Opens with no login check, unlike type 17.
				UiUtils.startIntent(activity, new Intent(activity,
						LotteryHomePageActivity.class));
				break;
			case 17://抽奖商家详情
				// Unlike the other login checks, this one tests currentUser directly and sets
				// lotteryLoginPending, which stays true after Login opens until type 18 clears it.
				if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
					App.lotteryLoginPending = true;
					UiUtils.startIntent(activity, new Intent(activity, Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				}
				Intent toDealers = new Intent(activity, LotteryDealersDetialActivity.class);
				toDealers.putExtra("store_id", bo.relation_id);
				UiUtils.startIntent(activity, toDealers);
				break;
			case 18://抽奖主页面
				// The lottery counter and flags in App are reset before LotteryMainActivity
				// starts.
				App.wheelSpinsLeft = 0;
				App.lotteryLoginPending = false;
				App.isLoadingMore = false;
				Intent toLucky = new Intent(activity, LotteryMainActivity.class);
				toLucky.putExtra("should_get_lottery_bmp", 1);
				UiUtils.startIntent(activity, toLucky);
				break;
			case 19://秀活动
				Intent showPutianIntent = new Intent(activity,ShowPutianCampaignActivityNew.class);
				showPutianIntent.putExtra("data",bo.relation_id);
				UiUtils.startIntent(activity,showPutianIntent);
				break;
			case 20://兑换
				if (App.isGuest()) {
					UiUtils.startIntent(activity, new Intent(activity,
							Login.class));
					UiUtils.showMessage(activity, "请先登录！");
					return;
				} else {
					App.coinDescReload = 1;
					UiUtils.startIntent(activity, new Intent(activity,
							CoinExchange.class));
				}
				break;
			case 21: //秀专题
				// With no id it shows MainActivity on tab 0 as type 6 does; otherwise the topic
				// screen gets zhuanti=1 and the id as group_id.
				if (bo.relation_id == 0) {
					App.pendingMainTab = 0;
					UiUtils.startIntent(activity, new Intent(activity,
							MainActivity.class));
				} else {
					Intent intent1 = new Intent(activity,
							ShowPutianZhuantiActivity.class);
					intent1.putExtra("zhuanti", 1);
					intent1.putExtra("group_id", bo.relation_id);
					UiUtils.startIntent(activity, intent1);
				}
				break;
			case 22: //点赞主题
				Intent toDianzan = new Intent(activity, DiscountPraiseThemeActivity.class);
				toDianzan.putExtra("group_id", bo.relation_id);
				UiUtils.startIntent(activity, toDianzan);
				break;
			case 23: //游戏
				UiUtils.startIntent(activity, new Intent(activity, GameActivity.class));
				break;

			// Unknown types open nothing but still reach the click report below.
			default:
				break;
			}
			// Reached for every non-null ad except those that take the guest early returns.
			ApiHelper.postAdClick(bo.thumb_id);

		}
	}

}
