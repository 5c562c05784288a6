/*
 * Robolectric tests that build the store screens, drive them with clicks and typed text, and check
 * both what the screens show and the JSON records the test backend keeps. Most tests log in first
 * with login, build one activity from its intent extras, and then poll with waitFor until an
 * answer shows on screen or in backend.list(...). A screen that another screen only starts is
 * checked through the started intent and then built on its own from that intent, as the tab,
 * share, reply and review pages are. The expected names, counts and coin balances come from the
 * records the backend holds when each test begins.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevio.putianapp.activity.BadTab;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.EvaluationInfo;
import com.calmevio.putianapp.activity.EvaluationTab;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.StoreDiscountTab;
import com.calmevio.putianapp.activity.StoreInfoTab;
import com.calmevio.putianapp.activity.StoreOverlay;
import com.calmevio.putianapp.activity.TabEvaluationActivity;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.onlinestore.DownLoadOtherAppService;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailReplyActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStorePopularizeActivity;
import com.calmevio.putianapp.model.OnlineStoreReplyBO;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;

/** Stores: nearby stores, a store, its reviews, the online-store store page and a promoted app. */
public class StoreJobTest extends BackendTestBase {

	/** Logs the user in at the backend as the app does and keeps the session where the app's requests take it. */
	static void login(String userName, String password) {
		loginAs(userName, password);
		TencentTokenStore.savePassword(RuntimeEnvironment.getApplication(), password);
	}

	/** The text of the last toast (the app's toasts have their own view). */
	static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown yet; otherwise it reads the message from the
		// toast's custom layout, not from the standard toast text.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom1_toast_text_msg)).getText().toString();
	}

	/** The screen's own view with this id (list rows may hold views of the same id). */
	static android.view.View ownView(android.app.Activity activity, int id) {
		// The root is the first child of the content frame, which is the layout the activity set,
		// and only its direct children are searched. A reply_et inside a list row sits deeper, so
		// it is skipped. The method returns null when no direct child has the id.
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getId() == id) {
				return root.getChildAt(i);
			}
		}
		return null;
	}

	/** The tabs a tab screen added (Robolectric's TabHost keeps them and doesn't start their screens). */
	static int tabCount(android.widget.TabHost host) {
		// Reads the private tabSpecs list of the TabHost's shadow by reflection, so the count is
		// the number of tab specs added, even though none of their screens started.
		return ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(host), "tabSpecs")).size();
	}

	static PopupWindow latestPopup() {
		// The most recent popup window the application shows; tests fetch it right after the click
		// that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The nearby stores as they open with the location permitted and a fix at 凤山寺. */
	private ShoppingFragment nearbyStores() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only WRITE_CONTACTS is granted before the screen is built;
		// aStoresAddressOpensItsMapWithoutTheContactsPermission runs with no grant at all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(25.4290);
		here.setLongitude(119.0020);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled and given a last known fix at latitude 25.4290,
		// longitude 119.0020 before setup() builds the activity, so the screen can read a fix as
		// soon as it is created.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		ShoppingFragment screen = Robolectric.buildActivity(ShoppingFragment.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.store_lv);
		// The adapter count is three stores plus one row that is not a store; every "n + 1" count
		// in these tests follows the same pattern.
		waitFor(() -> list.getAdapter().getCount() == 3 + 1);
		return screen;
	}

	@Test
	public void nearbyStoresAreListedFilteredByCategoryAndOpenTheStore() throws Exception {
		ShoppingFragment screen = nearbyStores();
		final ListView list = (ListView) screen.findViewById(R.id.store_lv);

		// Choosing the first sort puts the store named in the docstring's place first, which fits
		// the fix set in nearbyStores.
		screen.findViewById(R.id.default_layout).performClick();
		ListView sorts = (ListView) latestPopup().getContentView().findViewById(R.id.listview);
		sorts.performItemClick(null, 0, 0);
		waitFor(() -> "凤山寺素菜馆".equals(((StoreBO) list.getAdapter().getItem(0)).getStoreName()));

		screen.findViewById(R.id.area_layout).performClick();
		ListView parents = (ListView) latestPopup().getContentView().findViewById(R.id.left_listview);
		// Both sides of the area popup are fetched before any click, so the right list is the one
		// the left-side pick refills.
		final ListView areas = (ListView) latestPopup().getContentView().findViewById(R.id.right_listview);
		waitFor(() -> parents.getAdapter().getCount() == 2);
		// The second parent area and then its first area leave one store plus the extra row.
		parents.performItemClick(null, 1, 1);
		areas.performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);

		screen.findViewById(R.id.stroe_layout).performClick();
		final ListView categories = (ListView) latestPopup().getContentView().findViewById(R.id.listview);
		waitFor(() -> categories.getAdapter().getCount() == 2);
		// Picking the second category leaves 荔枝咖啡 as the only store; it is the store with id 2,
		// which the started intent carries next.
		categories.performItemClick(null, 1, 1);
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("荔枝咖啡", ((StoreBO) list.getAdapter().getItem(0)).getStoreName());

		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(TabStore.class.getName(), started.getComponent().getClassName());
		assertEquals(2, ((StoreBO) started.getSerializableExtra("storeBO")).getStoreId());
	}

	@Test
	public void aHotKeywordSearchesTheStores() throws Exception {
		ShoppingFragment screen = nearbyStores();
		final ListView list = (ListView) screen.findViewById(R.id.store_lv);
		EditText search = (EditText) screen.findViewById(R.id.search_et);
		// A bare ACTION_DOWN at (0, 0) with zero times and meta state is enough to make the
		// hot-word grid appear under the search box.
		search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		final android.widget.GridView words = (android.widget.GridView) screen.findViewById(R.id.gridview);
		waitFor(() -> words.getAdapter().getCount() == 3);
		// This click passes a real inflated row view instead of null, unlike the other item clicks
		// here, so a handler that reads the clicked view gets one; word 1 fills the box with 咖啡
		// and the search leaves one store.
		words.performItemClick(words.getAdapter().getView(1, null, words), 1, 1);
		assertEquals("咖啡", search.getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("荔枝咖啡", ((StoreBO) list.getAdapter().getItem(0)).getStoreName());
	}

	private JsonObject store(int storeId) {
		// Store ids start at 1 and are kept in order, so store(n) is element n - 1 of the "stores"
		// list; for example, store(2) reads index 1.
		return backend.list("stores").get(storeId - 1).getAsJsonObject();
	}

	@Test
	public void aStorePageShowsTheStoreTakesAFavouriteAndAReviewAndListsItsDeals() throws Exception {
		login("13800000001", "123456");
		StoreBO chosen = new StoreBO();
		chosen.setStoreId(1);
		chosen.setIsHadDiscount(1);
		// Only the two tabs are counted, because their screens never start; the info and deals
		// tabs are then built on their own with the same storeBO extra.
		TabStore tabs = Robolectric.buildActivity(TabStore.class, new Intent().putExtra("storeBO", chosen)).setup().get();
		assertEquals(2, tabCount(tabs.getTabHost()));
		final StoreInfoTab info = Robolectric.buildActivity(StoreInfoTab.class, new Intent().putExtra("storeBO", chosen)).setup().get();
		waitFor(() -> "店名：莆田卤面馆".equals(((TextView) info.findViewById(R.id.storeName_tv)).getText().toString()));
		assertEquals(3, ((ListView) info.findViewById(R.id.evaluate_lv)).getAdapter().getCount());

		info.findViewById(R.id.collect_layout).performClick();
		// A logged-in favourite adds one user id to store 1's favUserIds.
		waitFor(() -> store(1).getAsJsonArray("favUserIds").size() == 1);

		info.findViewById(R.id.editing_iv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_et)).setText("卤面真香");
		dialog.findViewById(R.id.comment_btn).performClick();
		// The dialog's review adds a fourth record to storeComments, and it is stored with
		// commentType 4.
		waitFor(() -> backend.list("storeComments").size() == 4);
		assertEquals(4, backend.list("storeComments").get(3).getAsJsonObject().get("commentType").getAsInt());

		final StoreDiscountTab deals = Robolectric.buildActivity(StoreDiscountTab.class, new Intent().putExtra("storeBO", chosen)).setup().get();
		final ListView dealList = (ListView) deals.findViewById(R.id.storeDiscount_lv);
		// The adapter is checked for null first, because the deals list may have none until its
		// answer arrives.
		waitFor(() -> dealList.getAdapter() != null && dealList.getAdapter().getCount() >= 2);
	}

	/** The info tab of the store with this id, once it shows the store's name. */
	private static StoreInfoTab storeInfo(int storeId, String name) throws Exception {
		StoreBO chosen = new StoreBO();
		chosen.setStoreId(storeId);
		final StoreInfoTab info = Robolectric.buildActivity(StoreInfoTab.class, new Intent().putExtra("storeBO", chosen)).setup().get();
		// The name label carries the 店名： prefix, so the wait compares against that prefix plus the
		// name.
		waitFor(() -> ("店名：" + name).equals(((TextView) info.findViewById(R.id.storeName_tv)).getText().toString()));
		return info;
	}

	@Test
	public void aStoresAddressOpensItsMapWithoutTheContactsPermission() throws Exception {
		StoreInfoTab info = storeInfo(1, "莆田卤面馆");
		info.findViewById(R.id.storeAddr_layout).performClick();
		assertEquals(StoreOverlay.class.getName(), nextStarted(info));
	}

	@Test
	public void aStoreOpenedByItsIdShowsItsNameAndAGuestIsSentToLoginWhenFavouringIt() throws Exception {
		// An empty UserBO stands for a guest, so favouring must send the user to Login instead of
		// writing to the backend.
		App.currentUser = new UserBO();
		// Here storeBO is an int id instead of a StoreBO, and TabStore loads the store by that id
		// before its name can appear.
		final TabStore byId = Robolectric.buildActivity(TabStore.class, new Intent().putExtra("storeBO", 2)).setup().get();
		waitFor(() -> viewWithText(byId.getWindow().getDecorView(), "荔枝咖啡") != null);
		StoreInfoTab info = storeInfo(2, "荔枝咖啡");
		info.findViewById(R.id.collect_layout).performClick();
		assertEquals(Login.class.getName(), nextStarted(info));
		// Store 2 already has one favourite at the start, so a count of 1 shows that the guest's
		// click changed nothing.
		assertEquals(1, store(2).getAsJsonArray("favUserIds").size());
	}

	@Test
	public void aStoreOpenedByItsIdSharesItsShareText() throws Exception {
		final TabStore byId = Robolectric.buildActivity(TabStore.class, new Intent().putExtra("storeBO", 2)).setup().get();
		waitFor(() -> viewWithText(byId.getWindow().getDecorView(), "荔枝咖啡") != null);
		byId.findViewById(R.id.right_titlebar_layout).performClick();
		// The right title-bar button opens the share popup, and its layout_weixin entry starts
		// ShareActivity with the store's share text as mContent.
		latestPopup().getContentView().findViewById(R.id.layout_weixin).performClick();
		Intent share = shadowOf(byId).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("荔枝咖啡，下午茶好去处", share.getStringExtra("mContent"));
	}

	@Test
	public void reviewsAreListedAllAndByScoreAndOpenOne() throws Exception {
		StoreBO chosen = new StoreBO();
		chosen.setStoreId(1);
		StoreInfoTab info = Robolectric.buildActivity(StoreInfoTab.class, new Intent().putExtra("storeBO", chosen)).setup().get();
		info.findViewById(R.id.allEvaluate_layout).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(TabEvaluationActivity.class.getName(), started.getComponent().getClassName());

		TabEvaluationActivity reviews = Robolectric.buildActivity(TabEvaluationActivity.class, started).setup().get();
		assertEquals(4, tabCount(reviews.getTabHost()));
		// The tab intent is built by hand, and the two checks below confirm that it matches the
		// relationId 1 and commentType 4 extras the store page sent.
		Intent tab = new Intent().putExtra("relationId", 1).putExtra("commentType", 4);
		assertEquals(1, started.getIntExtra("relationId", 0));
		assertEquals(4, started.getIntExtra("commentType", 0));
		final EvaluationTab all = Robolectric.buildActivity(EvaluationTab.class, tab).setup().get();
		final ListView allList = (ListView) all.findViewById(R.id.listview);
		waitFor(() -> allList.getAdapter().getCount() == 3 + 1);
		final BadTab bad = Robolectric.buildActivity(BadTab.class, tab).setup().get();
		final ListView badList = (ListView) bad.findViewById(R.id.listview);
		// Of store 1's three reviews, only one is listed on the bad tab.
		waitFor(() -> badList.getAdapter().getCount() == 1 + 1);
		badList.performItemClick(null, 0, 0);
		started = shadowOf(bad).getNextStartedActivity();
		assertEquals(EvaluationInfo.class.getName(), started.getComponent().getClassName());
		EvaluationInfo one = Robolectric.buildActivity(EvaluationInfo.class, started).setup().get();
		assertNotNull(viewWithText(one.getWindow().getDecorView(), "这次的面偏咸。"));
	}

	@Test
	public void theOnlineStorePageTakesALikeAFavouriteAndAReplyAndOpensShareAndMap() throws Exception {
		login("13800000001", "123456");
		final OnlineStoreActivitiesDetailActivity page = Robolectric.buildActivity(OnlineStoreActivitiesDetailActivity.class,
				new Intent().putExtra("store_id", 1)).setup().get();
		final TextView counts = (TextView) page.findViewById(R.id.store_detail_count_tv);
		// The label reads like count, then comment count: 1 like and 3 comments before any click.
		waitFor(() -> "赞 1 · 评论 3".equals(counts.getText().toString()));

		page.findViewById(R.id.store_detail_zan_btn).performClick();
		waitFor(() -> "赞 2 · 评论 3".equals(counts.getText().toString()));
		page.findViewById(R.id.store_detail_collect_btn).performClick();
		waitFor(() -> "已收藏".equals(((TextView) page.findViewById(R.id.store_detail_collect_btn)).getText().toString()));
		assertEquals(1, store(1).getAsJsonArray("favUserIds").size());
		// A second click on the collect button takes the favourite back, so favUserIds drops from
		// 1 to 0 and the label returns to 收藏.
		page.findViewById(R.id.store_detail_collect_btn).performClick();
		waitFor(() -> store(1).getAsJsonArray("favUserIds").size() == 0);
		waitFor(() -> "收藏".equals(((TextView) page.findViewById(R.id.store_detail_collect_btn)).getText().toString()));

		page.findViewById(R.id.store_detail_share_btn).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Pressing the share screen's right title-bar button sends the share, which is recorded in
		// storeShares with the store's share text.
		Robolectric.buildActivity(ShareActivity.class, share).setup().get().findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(() -> backend.list("storeShares").size() == 1);
		assertEquals("莆田卤面馆，正宗莆田味道", backend.list("storeShares").get(0).getAsJsonObject().get("content").getAsString());
		page.findViewById(R.id.store_detail_map_btn).performClick();
		assertEquals(com.calmevio.putianapp.activity.StoreOverlay.class.getName(), nextStarted(page));

		ListView comments = (ListView) page.findViewById(R.id.store_detail_comment_lv);
		// Clicking the view of row 2 starts the reply screen for a result with request code 118.
		// That row matches the first record in storeComments, which the later checks read.
		comments.getAdapter().getView(2, null, comments).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(OnlineStoreActivitiesDetailReplyActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(118, started.requestCode);
		OnlineStoreActivitiesDetailReplyActivity reply = Robolectric.buildActivity(OnlineStoreActivitiesDetailReplyActivity.class,
				started.intent).setup().get();
		((EditText) ownView(reply, R.id.reply_et)).setText("谢谢推荐");
		// ownView is used because comment rows hold views with the same reply_et and comment_btn
		// ids as the screen's own input.
		ownView(reply, R.id.comment_btn).performClick();
		// The sent reply makes two replies on storeComments[0], and the input is cleared
		// afterwards.
		waitFor(() -> backend.list("storeComments").get(0).getAsJsonObject().getAsJsonArray("replies").size() == 2);
		final EditText typed = (EditText) ownView(reply, R.id.reply_et);
		waitFor(() -> typed.getText().length() == 0);
		reply.findViewById(R.id.titlebarback_iv).performClick();
		// Going back sets result code 1188, and that result is then handed to the page as if the
		// reply screen had returned.
		assertEquals(1188, shadowOf(reply).getResultCode());
		shadowOf(page).receiveResult(started.intent, 1188, shadowOf(reply).getResultIntent());
		// After the result, the page's comments field holds, at index 2, comment 4001 with both
		// replies, so the row is refreshed without a reload.
		java.util.List<OnlineStoreReplyBO> shown = org.robolectric.util.ReflectionHelpers.getField(page, "comments");
		assertEquals(4001, shown.get(2).comment_id);
		assertEquals(2, shown.get(2).reply_list.size());
	}

	@Test
	public void theEmojiDeleteKeyRemovesALoneClosingBracketOfAReply() throws Exception {
		login("13800000001", "123456");
		final OnlineStoreActivitiesDetailActivity page = Robolectric.buildActivity(OnlineStoreActivitiesDetailActivity.class,
				new Intent().putExtra("store_id", 1)).setup().get();
		final TextView counts = (TextView) page.findViewById(R.id.store_detail_count_tv);
		waitFor(() -> "赞 1 · 评论 3".equals(counts.getText().toString()));
		ListView comments = (ListView) page.findViewById(R.id.store_detail_comment_lv);
		comments.getAdapter().getView(2, null, comments).performClick();
		OnlineStoreActivitiesDetailReplyActivity reply = Robolectric.buildActivity(OnlineStoreActivitiesDetailReplyActivity.class,
				shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		EditText typed = (EditText) ownView(reply, R.id.reply_et);
		typed.setText("好吃]");
		// The cursor sits at the end, after the lone "]" in the three-character text.
		typed.setSelection(3);
		java.util.List<android.widget.GridView> pages = org.robolectric.util.ReflectionHelpers.getField(reply, "emojiGridViews");
		// Item 20 of the first emoji page works as the delete key, and it removes the single "]"
		// before the cursor.
		pages.get(0).performItemClick(null, 20, 20);
		assertEquals("好吃", typed.getText().toString());
	}

	@Test
	public void aPromotedAppIsShownRecordedAndDownloaded() throws Exception {
		login("13800000001", "123456");
		final OnlineStorePopularizeActivity page = Robolectric.buildActivity(OnlineStorePopularizeActivity.class,
				new Intent().putExtra("application_id", 1)).setup().get();
		waitFor(() -> "莆田公交".equals(((TextView) page.findViewById(R.id.simple_title_tv)).getText().toString()));
		page.findViewById(R.id.simple_action_btn).performClick();
		// The action button counts the download in the backend first; otherApps[0] is the app with
		// application_id 1.
		waitFor(() -> backend.list("otherApps").get(0).getAsJsonObject().get("downloads").getAsInt() == 1);
		final Intent[] started = new Intent[1];
		// Started services are taken from a queue, so the loop keeps polling until one of them is
		// DownLoadOtherAppService, and any other service it takes along the way is skipped.
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (next != null && DownLoadOtherAppService.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		Intent service = started[0];
		assertTrue(service.getStringExtra("url").endsWith("/files/putian_bus.apk"));

		// External storage is marked as mounted before the service runs.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// startCommand(0, 1) delivers the captured intent with flags 0 and start id 1.
		Robolectric.buildService(DownLoadOtherAppService.class, service).create().startCommand(0, 1);
		final java.util.List<Intent> done = new java.util.ArrayList<Intent>();
		// A finished download is a "download" broadcast that carries fileurl, the path of the
		// saved file, whose text must name the apk from the url.
		waitFor(() -> {
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("download".equals(sent.getAction()) && sent.hasExtra("fileurl")) {
					done.add(sent);
				}
			}
			return !done.isEmpty();
		});
		String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(done.get(0).getStringExtra("fileurl"))), "UTF-8");
		assertTrue(text.contains("putian_bus.apk"));
	}

	@Test
	public void twoPromotedAppsDownloadingTogetherEachGetTheirOwnFile() throws Exception {
		login("13800000001", "123456");
		// A second promoted app, id 2 with its own apk file, is added to the backend before the
		// pages are opened.
		backend.list("otherApps").add(new com.google.gson.JsonParser().parse("{\"application_id\": 2, \"title\": \"莆田天气\", \"logo\": \"app_2_logo.png\", \"content\": \"莆田天气预报。\", \"img_url\": \"app_2.png\", \"file\": \"putian_weather.apk\", \"downloads\": 0, \"pic_list\": []}"));
		final java.util.List<Intent> services = new java.util.ArrayList<Intent>();
		for (int id = 1; id <= 2; id++) {
			final OnlineStorePopularizeActivity page = Robolectric.buildActivity(OnlineStorePopularizeActivity.class,
					new Intent().putExtra("application_id", id)).setup().get();
			waitFor(() -> ((TextView) page.findViewById(R.id.simple_title_tv)).getText().length() > 0);
			page.findViewById(R.id.simple_action_btn).performClick();
			// before is taken on each pass, so each pass waits for exactly one new service intent
			// of its own.
			final int before = services.size();
			waitFor(() -> {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				if (next != null && DownLoadOtherAppService.class.getName().equals(next.getComponent().getClassName())) {
					services.add(next);
				}
				return services.size() > before;
			});
		}

		// the second download starts while the first still runs, as the service gets it when started again
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		DownLoadOtherAppService service = Robolectric.buildService(DownLoadOtherAppService.class, services.get(0)).create().startCommand(0, 1).get();
		// Calling onStartCommand directly with start id 2 hands the service the second intent on
		// the same instance that is still handling the first.
		service.onStartCommand(services.get(1), 0, 2);
		final java.util.List<Intent> done = new java.util.ArrayList<Intent>();
		waitFor(() -> {
			// getBroadcastIntents returns every broadcast sent so far, so done is cleared on each
			// poll to avoid counting a download twice.
			done.clear();
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("download".equals(sent.getAction()) && sent.hasExtra("fileurl")) {
					done.add(sent);
				}
			}
			return done.size() == 2;
		});
		java.util.Set<String> urls = new java.util.HashSet<String>();
		for (Intent sent : done) {
			String url = sent.getStringExtra("url");
			urls.add(url);
			String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(sent.getStringExtra("fileurl"))), "UTF-8");
			// Each saved file must contain the last path segment of its own url; for example, a
			// url ending in /files/putian_weather.apk needs putian_weather.apk in that broadcast's
			// file.
			assertTrue(text.contains(url.substring(url.lastIndexOf('/') + 1)));
		}
		// Two distinct urls show that the two broadcasts belong to different downloads and not to
		// one download reported twice.
		assertEquals(2, urls.size());
	}

	@Test
	public void coinsBuyAPrizeAndThePrizeListPages() throws Exception {
		login("13800000001", "123456");
		final CoinExchange screen = Robolectric.buildActivity(CoinExchange.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 5 + 1);
		// The footer loads the next page and adds one more prize, taking the count from 5 to 6
		// prizes plus the extra row.
		screen.findViewById(R.id.list_footer).performClick();
		waitFor(() -> list.getAdapter().getCount() == 6 + 1);

		list.performItemClick(null, 0, 0);
		screen.findViewById(R.id.dunHuan_btn).performClick();
		// The confirm dialog names the cost of prize 0, which is 30 coins.
		Dialog confirm = shownDialogWith("确定用30个惠币兑换莆田卤面一碗吗？");
		assertNotNull(confirm);
		viewWithText(confirm.getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> "90个".equals(((TextView) screen.findViewById(R.id.tv_discountCoin)).getText().toString()));
		assertEquals("90", backend.findUser(1).get("discountCoin").getAsString());
		// After the exchange, user 1's balance is 90 on screen and in the backend, and the first
		// prize's stock reads 9.
		assertEquals(9, backend.list("prizes").get(0).getAsJsonObject().get("stock").getAsInt());
	}

	@Test
	public void aPrizeAboveTheBalanceIsRefused() throws Exception {
		login("13800000002", "abc123");
		final CoinExchange screen = Robolectric.buildActivity(CoinExchange.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 5 + 1);
		list.performItemClick(null, 1, 1);
		screen.findViewById(R.id.dunHuan_btn).performClick();
		// Prize 1 costs 50 coins, which is more than user 2's balance of 35, so the confirmed
		// exchange is refused with a toast.
		viewWithText(shownDialogWith("确定用50个惠币兑换荔枝咖啡一杯吗？").getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> "惠币不足，兑换失败".equals(toastText()));
		// The refusal leaves the backend balance at 35.
		assertEquals("35", backend.findUser(2).get("discountCoin").getAsString());
	}
}
