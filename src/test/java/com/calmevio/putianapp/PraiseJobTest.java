/*
 * Covers the word-of-mouth screens: the two homes, daily activities paid in coins, a store page
 * with its deals, reviews and branches, recommending a store, and favouring one. Each test builds
 * an activity with Robolectric, waits for data from the backend, acts on its views and checks what
 * followed. The checks look at started intents, dialogs, toasts, result codes, or the JSON records
 * in the backend's lists. Coins are checked in two places: the client's `App.currentUser` value,
 * which decides whether joining is allowed, and the stored user record, which shows what the
 * server charged.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.StoreOverlay;
import com.calmevio.putianapp.activity.discounts.DiscountHomeActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseDiscountInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseFindGoodStoreInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseRecommendStoreActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoReplyActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseMerchantActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraisePostAppraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discounts.home.SearchHelper;
import com.calmevio.putianapp.activity.discounts.utils.TotiPotentListView;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.model.DiscountPraiseBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.calmevio.putianapp.util.GuideGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/** The word-of-mouth section: its home, activities paid in coins, a store and its screens. */
public class PraiseJobTest extends BackendTestBase {

	/**
	 * This is the application context used to build the intents and to read app-wide shadows such
	 * as the latest popup window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the live stored object rather than a copy, so a wait can poll it until the app's
	 * request has changed it.
	 */
	private JsonObject stored(String list, int index) {
		return backend.list(list).get(index).getAsJsonObject();
	}

	/**
	 * Builds the screen and waits until its title text is non-empty, which marks the detail as
	 * loaded. The screen's layout must contain `simple_title_tv`.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> !((TextView) activity.findViewById(R.id.simple_title_tv)).getText().toString().isEmpty());
		return activity;
	}

	@Test
	public void homeListsTheStoresAndARowOpensTheStore() throws Exception {
		DiscountPraiseActivity home = Robolectric.buildActivity(DiscountPraiseActivity.class).setup().get();
		final ListView list = ((TotiPotentListView) home.findViewById(R.id.discount_tplv)).getLoadMoreListView();
		// More items than headers plus one means at least one data row sits beyond the header
		// views and one more view.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
		ListAdapter adapter = list.getAdapter();
		// The first data row sits right after the header views, at adapter position
		// `getHeaderViewsCount()`.
		DiscountPraiseBO first = (DiscountPraiseBO) adapter.getItem(list.getHeaderViewsCount());
		assertEquals("莆田卤面馆", first.store_name);
		adapter.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.main_layout).performClick();
		// The row opens the store page for the row's store_id, which is 1 for the first store.
		assertEquals(1, started(DiscountPraiseInfoActivity.class).getIntExtra("store_id", 0));

		final GuideGallery banner = home.findViewById(R.id.image_wall_gallery);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		// The first banner picture opens the theme screen for group 1. That screen's list must
		// hold two activities, counted without its headers and footers.
		banner.performItemClick(null, 0, 0);
		Intent theme = started(DiscountPraiseThemeActivity.class);
		assertEquals(1, theme.getIntExtra("group_id", 0));
		DiscountPraiseThemeActivity themed = Robolectric.buildActivity(DiscountPraiseThemeActivity.class, theme).setup().get();
		final ListView activities = themed.findViewById(R.id.discount_theme_lv);
		waitFor(() -> activities.getAdapter() != null && activities.getAdapter().getCount() - activities.getHeaderViewsCount()
				- activities.getFooterViewsCount() == 2);
	}

	@Test
	public void theRewrittenHomeShowsItsBannerAndAPageOfRows() throws Exception {
		DiscountHomeActivity home = Robolectric.buildActivity(DiscountHomeActivity.class).setup().get();
		final ListView list = ((TotiPotentListView) home.findViewById(R.id.loaddataview)).getLoadMoreListView();
		// Ten data rows, counted without headers and footers, make one page.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		// More child views than headers means data rows have been laid out, not just counted by
		// the adapter.
		assertTrue(list.getChildCount() > list.getHeaderViewsCount());
		// There is one indicator dot per banner picture, and two are expected.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.gallery_point_linear)).getChildCount());
		// `searchHelper` is private, so reflection reaches it. `pauseAd` stops the banner's
		// auto-turning before the test ends.
		java.lang.reflect.Field helper = DiscountHomeActivity.class.getDeclaredField("searchHelper");
		helper.setAccessible(true);
		((SearchHelper) helper.get(home)).pauseAd();
	}

	@Test
	public void theRewrittenHomesBannerKeepsTurningAndItsTimerEndsWhenPaused() throws Exception {
		DiscountHomeActivity home = Robolectric.buildActivity(DiscountHomeActivity.class).setup().get();
		final android.widget.Gallery banner = home.findViewById(R.id.image_wall_gallery);
		// each turn is a scroll animation, so the main looper runs here with its clock kept to real time
		long end = System.currentTimeMillis() + 30000;
		while (banner.getSelectedItemPosition() < 3) {
			assertTrue("the banner stopped at " + banner.getSelectedItemPosition(), System.currentTimeMillis() < end);
			// Each pass moves the looper's clock 20 ms and runs at most 50 queued tasks. It then
			// sleeps 20 ms, so the scroll animations see the clock keep pace with real time.
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Thread.sleep(20);
		}
		java.lang.reflect.Field helper = DiscountHomeActivity.class.getDeclaredField("searchHelper");
		helper.setAccessible(true);
		((SearchHelper) helper.get(home)).pauseAd();
		end = System.currentTimeMillis() + 5000;
		// After `pauseAd`, the test waits up to 5 seconds until no live thread has an
		// `AdBannerController$AutoScrollTask` frame on its stack.
		while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().endsWith("AdBannerController$AutoScrollTask")))) {
			assertTrue("the banner's timer thread outlived the pause", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void dailyActivitiesListedFromTheHomeAndAStartedOneOpensItsDetail() throws Exception {
		DiscountPraiseActivity home = Robolectric.buildActivity(DiscountPraiseActivity.class).setup().get();
		home.findViewById(R.id.tiantian_iv).performClick();
		Intent daily = started(DiscountPraiseExerciseActivity.class);
		DiscountPraiseExerciseActivity list = Robolectric.buildActivity(DiscountPraiseExerciseActivity.class, daily).setup().get();
		final ListView rows = list.findViewById(R.id.discount_exercise_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
		// The join area of the first data row opens the activity's detail with the activity's id
		// and the row's position. The position lets the detail report back to that row.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.join_layout).performClick();
		Intent detail = started(DiscountPraiseExerciseInfoActivity.class);
		assertEquals(1, detail.getIntExtra("activity_id", 0));
		assertEquals(0, detail.getIntExtra("position", -1));
	}

	@Test
	public void joiningAStartedActivityAsksThenSpendsTheCoins() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app, DiscountPraiseExerciseInfoActivity.class).putExtra("activity_id", 1).putExtra("position", 0);
		DiscountPraiseExerciseInfoActivity detail = open(DiscountPraiseExerciseInfoActivity.class, intent);
		detail.findViewById(R.id.simple_action_btn).performClick();
		// The confirm dialog shows the activity's cost of 20 coins. Only its confirm button sends
		// the join.
		Dialog confirm = shownDialogWith("仅需20个惠币即可参与此活动");
		assertNotNull(confirm);
		viewWithText(confirm.getWindow().getDecorView(), "确定").performClick();
		// The join is done once the stored activity's activity_storage reads 4. After that, the
		// stored user should hold 100 coins, and the screen's extra text should show 4
		// participants.
		waitFor(() -> stored("praiseActivities", 0).get("activity_storage").getAsInt() == 4);
		assertEquals("100", backend.findUser(1).get("discountCoin").getAsString());
		waitFor(() -> ((TextView) detail.findViewById(R.id.simple_extra_tv)).getText().toString().contains("已参与 4"));
	}

	@Test
	public void aNotYetStartedActivitySetsAReminderWithItsPushTagAndTellsTheList() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app, DiscountPraiseExerciseInfoActivity.class).putExtra("activity_id", 2).putExtra("position", 1);
		DiscountPraiseExerciseInfoActivity detail = open(DiscountPraiseExerciseInfoActivity.class, intent);
		Button action = detail.findViewById(R.id.simple_action_btn);
		// An activity that has not started offers a reminder instead of joining. The button label
		// switches once the reminder is stored.
		assertEquals("提醒我", action.getText().toString());
		action.performClick();
		waitFor(() -> "取消提醒".equals(action.getText().toString()));
		// The reminder lists user 1 on the stored activity. The device is also tagged "activity_2"
		// through JPush, matching activity id 2.
		assertTrue(stored("praiseActivities", 1).getAsJsonArray("reminders").contains(new JsonPrimitive(1)));
		assertTrue(JPushInterface.getTags(app).contains("activity_2"));
		// Finishing the detail sets result 1111 with wait_start_end and is_remind both 1, which
		// tells the list which row to update.
		detail.finish();
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals(1111, shadowOf(detail).getResultCode());
		assertEquals(1, result.getIntExtra("wait_start_end", 0));
		assertEquals(1, result.getIntExtra("is_remind", 0));
	}

	@Test
	public void joiningNeedsTheCostInCoinsAndALoggedInUser() throws Exception {
		Intent intent = new Intent(app, DiscountPraiseExerciseInfoActivity.class).putExtra("activity_id", 1);
		DiscountPraiseExerciseInfoActivity detail = open(DiscountPraiseExerciseInfoActivity.class, intent);
		// Without a signed-in user, the join button opens Login instead of a dialog.
		detail.findViewById(R.id.simple_action_btn).performClick();
		assertNotNull(started(Login.class));

		loginAs("13800000001", "123456");
		// The client's coin value is set directly. With 19 coins, one short of the cost of 20, the
		// button shows the toast and no confirm dialog.
		App.currentUser.setDiscountCoin("19");
		detail.findViewById(R.id.simple_action_btn).performClick();
		assertNotNull(viewWithText(ShadowToast.getLatestToast().getView(), "对不起，您的惠币不足"));
		assertEquals(null, shownDialogWith("仅需20个惠币即可参与此活动"));

		// exactly the cost is enough
		App.currentUser.setDiscountCoin("20");
		detail.findViewById(R.id.simple_action_btn).performClick();
		Dialog confirm = shownDialogWith("仅需20个惠币即可参与此活动");
		assertNotNull(confirm);
		// The dialog is dismissed so it does not stay open as the latest dialog after the test.
		confirm.dismiss();
	}

	@Test
	public void aStoreShowsItsGalleryDealsAndReviewsAndOpensItsBranches() throws Exception {
		Intent intent = new Intent(app, DiscountPraiseInfoActivity.class).putExtra("store_id", 1);
		DiscountPraiseInfoActivity store = Robolectric.buildActivity(DiscountPraiseInfoActivity.class, intent).setup().get();
		final TextView name = store.findViewById(R.id.praise_info_name_tv);
		waitFor(() -> "莆田卤面馆".equals(name.getText().toString()));
		assertTrue(((GuideGallery) store.findViewById(R.id.praise_info_gallery)).getAdapter().getCount() > 0);
		assertEquals(2, ((ListView) store.findViewById(R.id.praise_info_discount_lv)).getAdapter().getCount());
		assertEquals(2, ((ListView) store.findViewById(R.id.praise_info_comment_lv)).getAdapter().getCount());
		// The review header combines the count of reviews, 2, with their average score, 4.5.
		assertEquals("网友点评（2）· 4.5 分", ((TextView) store.findViewById(R.id.praise_info_comment_tv)).getText().toString());

		store.findViewById(R.id.praise_info_branch_tv).performClick();
		Intent branches = started(DiscountPraiseMerchantActivity.class);
		assertEquals(1, branches.getIntExtra("store_id", 0));
		DiscountPraiseMerchantActivity merchant = Robolectric.buildActivity(DiscountPraiseMerchantActivity.class, branches).setup().get();
		final ListView branchList = merchant.findViewById(R.id.discount_merchant_lv);
		waitFor(() -> branchList.getAdapter() != null && branchList.getAdapter().getCount() >= 2);
	}

	@Test
	public void aBranchOpensItsMapWithoutTheContactsPermission() throws Exception {
		Intent intent = new Intent(app, DiscountPraiseMerchantActivity.class).putExtra("store_id", 1);
		DiscountPraiseMerchantActivity merchant = Robolectric.buildActivity(DiscountPraiseMerchantActivity.class, intent).setup().get();
		final ListView branchList = merchant.findViewById(R.id.discount_merchant_lv);
		waitFor(() -> branchList.getAdapter() != null && branchList.getAdapter().getCount() >= 2);
		int first = branchList.getHeaderViewsCount();
		branchList.getAdapter().getView(first, null, branchList).findViewById(R.id.store_addr_map_iv).performClick();
		// the map, not a request for a permission it does not use
		Intent next = shadowOf(app).getNextStartedActivity();
		// An intent without a component is compared by its action. Either way, it must name
		// StoreOverlay.
		assertEquals(StoreOverlay.class.getName(), next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
	}

	@Test
	public void aStoreWithoutPicturesShowsAnEmptyGallery() throws Exception {
		// Index 1 is removed before index 0, so the first removal does not shift the second.
		// Together they empty the store's image list.
		stored("praiseStores", 0).getAsJsonArray("images").remove(1);
		stored("praiseStores", 0).getAsJsonArray("images").remove(0);
		Intent intent = new Intent(app, DiscountPraiseInfoActivity.class).putExtra("store_id", 1);
		DiscountPraiseInfoActivity store = Robolectric.buildActivity(DiscountPraiseInfoActivity.class, intent).setup().get();
		final TextView name = store.findViewById(R.id.praise_info_name_tv);
		waitFor(() -> "莆田卤面馆".equals(name.getText().toString()));
		// Idling lets the gallery lay out its empty adapter before its child views are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((GuideGallery) store.findViewById(R.id.praise_info_gallery)).getChildCount());
	}

	@Test
	public void aReviewIsWrittenAndShowsOnTheStorePage() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app, DiscountPraisePostAppraiseActivity.class).putExtra("store_id", 2);
		DiscountPraisePostAppraiseActivity post = Robolectric.buildActivity(DiscountPraisePostAppraiseActivity.class, intent).setup().get();
		((EditText) post.findViewById(R.id.appraise_et)).setText("荔枝冰很解暑，甜度刚好，店里也干净，推荐大家来。");
		((RatingBar) post.findViewById(R.id.appraise_rb)).setRating(4);
		// Submitting with text and a rating of 4 finishes the screen with result 5200. The review
		// is stored after the two seeded ones, at index 2.
		post.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(() -> post.isFinishing());
		assertEquals(5200, shadowOf(post).getResultCode());
		JsonObject review = stored("praiseComments", 2);
		assertEquals(2, review.get("store_id").getAsInt());
		assertEquals("荔枝冰很解暑，甜度刚好，店里也干净，推荐大家来。", review.get("comment_content").getAsString());
		assertEquals(4, review.get("comment_point").getAsInt());
	}

	@Test
	public void aReviewsThreadTakesAReply() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app, DiscountPraiseInfoReplyActivity.class).putExtra("comment_id", 1).putExtra("isLouceng", true);
		DiscountPraiseInfoReplyActivity thread = Robolectric.buildActivity(DiscountPraiseInfoReplyActivity.class, intent).setup().get();
		final ListView replies = thread.findViewById(R.id.reply_lv);
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 0);
		// the screen's own reply box, beside the list whose rows hold boxes of the same ids
		ViewGroup screen = (ViewGroup) replies.getParent();
		// Only the direct children of the list's parent are searched. A `findViewById` from the
		// screen could return a row's box or button with the same id instead.
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (screen.getChildAt(i).getId() == R.id.reply_et) {
				((EditText) screen.getChildAt(i)).setText("谢谢推荐");
			}
		}
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (screen.getChildAt(i).getId() == R.id.comment_btn) {
				screen.getChildAt(i).performClick();
			}
		}
		// The reply is appended after the comment's one existing reply, so it sits at index 1.
		waitFor(() -> stored("praiseComments", 0).getAsJsonArray("replies").size() == 2);
		assertEquals("谢谢推荐", stored("praiseComments", 0).getAsJsonArray("replies").get(1).getAsJsonObject().get("reply_message").getAsString());
	}

	@Test
	public void aReviewsAvatarOpensItsAuthorsPage() throws Exception {
		Intent intent = new Intent(app, DiscountPraiseInfoReplyActivity.class).putExtra("comment_id", 1).putExtra("isLouceng", true);
		DiscountPraiseInfoReplyActivity thread = Robolectric.buildActivity(DiscountPraiseInfoReplyActivity.class, intent).setup().get();
		final ListView replies = thread.findViewById(R.id.reply_lv);
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 0);
		// The avatar in the first reply row opens the personal center for that reply's author,
		// member 2.
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.user_iv).performClick();
		assertEquals(2, started(PersonalCenterMainActivity.class).getIntExtra("member_id", 0));
	}

	@Test
	public void aDiscountFromTheStorePageIsBoughtWithCoins() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app, DiscountPraiseInfoActivity.class).putExtra("store_id", 1);
		DiscountPraiseInfoActivity store = Robolectric.buildActivity(DiscountPraiseInfoActivity.class, intent).setup().get();
		final ListView deals = store.findViewById(R.id.praise_info_discount_lv);
		waitFor(() -> deals.getAdapter().getCount() == 2);
		// The first deal row opens discount 3. Joining it is done once the third stored activity's
		// activity_storage reads 19, and the stored user then holds 90 coins.
		deals.getAdapter().getView(0, null, deals).findViewById(R.id.main_layout).performClick();
		Intent discount = started(DiscountPraiseDiscountInfoActivity.class);
		assertEquals(3, discount.getIntExtra("discount_id", 0));
		DiscountPraiseDiscountInfoActivity info = Robolectric.buildActivity(DiscountPraiseDiscountInfoActivity.class, discount).setup().get();
		final TextView title = info.findViewById(R.id.praise_discount_title_tv);
		waitFor(() -> "卤面双人套餐券".equals(title.getText().toString()));
		info.findViewById(R.id.praise_discount_join_btn).performClick();
		waitFor(() -> stored("praiseActivities", 2).get("activity_storage").getAsInt() == 19);
		assertEquals("90", backend.findUser(1).get("discountCoin").getAsString());
	}

	@Test
	public void aRecommendedStoreIsSentWithItsPicture() throws Exception {
		loginAs("13800000001", "123456");
		File picture = new File(app.getCacheDir(), "shop.png");
		// An 8 by 8 PNG is written into the cache directory, so the upload has a real picture file
		// to send.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		SelectedPhotos.paths.clear();
		DiscountPraiseActivity home = Robolectric.buildActivity(DiscountPraiseActivity.class).setup().get();
		home.findViewById(R.id.addshop_btn).performClick();
		DiscountPraiseRecommendStoreActivity recommend = Robolectric.buildActivity(DiscountPraiseRecommendStoreActivity.class,
				started(DiscountPraiseRecommendStoreActivity.class)).setup().get();
		((EditText) recommend.findViewById(R.id.store_name_et)).setText("东岩山下小吃");
		((EditText) recommend.findViewById(R.id.store_addr_et)).setText("城厢区东岩山路 1 号");
		((EditText) recommend.findViewById(R.id.store_appraise_et)).setText("扁食和炸枣都好吃");
		// Submitting with no picture in `SelectedPhotos.paths` must store nothing. The second
		// submit, after the path is added, stores one store with one image.
		recommend.findViewById(R.id.right_titlebar_layout).performClick();
		assertTrue(backend.list("recommendedStores").size() == 0);
		SelectedPhotos.paths.add(picture.getAbsolutePath());
		recommend.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(() -> backend.list("recommendedStores").size() == 1);
		JsonObject sent = stored("recommendedStores", 0);
		assertEquals("东岩山下小吃", sent.get("store_name").getAsString());
		assertEquals(1, sent.getAsJsonArray("images").size());
	}

	@Test
	public void findGoodStoresShowsTheFeaturedOneAndAnotherCanBePicked() throws Exception {
		DiscountPraiseActivity home = Robolectric.buildActivity(DiscountPraiseActivity.class).setup().get();
		home.findViewById(R.id.shop_iv).performClick();
		DiscountPraiseFindGoodStoreInfoActivity good = Robolectric.buildActivity(DiscountPraiseFindGoodStoreInfoActivity.class,
				started(DiscountPraiseFindGoodStoreInfoActivity.class)).setup().get();
		final TextView name = good.findViewById(R.id.good_store_name_tv);
		waitFor(() -> "莆田卤面馆".equals(name.getText().toString()));
		assertEquals(2, ((ListView) good.findViewById(R.id.good_store_comment_lv)).getAdapter().getCount());

		good.findViewById(R.id.good_store_other_btn).performClick();
		// The other-store button starts the same activity for a result. The picker is built from
		// that intent and lists two stores.
		Intent pick = shadowOf(good).getNextStartedActivityForResult().intent;
		DiscountPraiseFindGoodStoreInfoActivity picker = Robolectric.buildActivity(DiscountPraiseFindGoodStoreInfoActivity.class, pick).setup().get();
		final ListView stores = picker.findViewById(R.id.good_store_list_lv);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);
		// Picking the second store ends the picker with result 1111. Handing that result back to
		// the first screen makes it show the picked store.
		stores.getAdapter().getView(1, null, stores).findViewById(R.id.main_layout).performClick();
		assertEquals(1111, shadowOf(picker).getResultCode());
		shadowOf(good).receiveResult(pick, 1111, shadowOf(picker).getResultIntent());
		waitFor(() -> "荔枝咖啡".equals(name.getText().toString()));
	}

	@Test
	public void aStoreIsFavouredFromItsSharePopup() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app, DiscountPraiseInfoActivity.class).putExtra("store_id", 1);
		DiscountPraiseInfoActivity store = Robolectric.buildActivity(DiscountPraiseInfoActivity.class, intent).setup().get();
		final TextView name = store.findViewById(R.id.praise_info_name_tv);
		waitFor(() -> "莆田卤面馆".equals(name.getText().toString()));
		// `onClick` is called directly with the title bar, which opens the share popup. The
		// popup's collect entry favours the store.
		store.onClick(store.findViewById(R.id.titlebar));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		store.onClick(popup.findViewById(R.id.collect_layout));
		// The favour must add user 1 to the stored store's favUserIds before the popup's label
		// changes.
		waitFor(() -> backend.list("stores").get(0).getAsJsonObject().getAsJsonArray("favUserIds").contains(new JsonPrimitive(1)));
		waitFor(() -> "已收藏".equals(((TextView) popup.findViewById(R.id.collect_tv)).getText().toString()));
	}
}
