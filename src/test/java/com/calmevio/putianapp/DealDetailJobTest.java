/*
 * Runs the deal detail screens against the test backend: a paid coupon, a free coupon, a group-buy
 * and a flash sale, plus favourites, comments, pictures, the store map and a lapsed session. The
 * static helpers `login`, `toast`, `open` and `text` are reused by other test classes, while
 * `order` reads the backend's order list directly. Orders are checked by `type` and `relationId`;
 * in these tests type 1 is used with the coupons, 2 with the group-buy and 3 with the sale items.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.ConfirmOrderAll;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.EvaluationTab;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShowPhotoActivity;
import com.calmevio.putianapp.activity.StoreOverlay;
import com.calmevio.putianapp.activity.TabEvaluationActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActiveInfo;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** A coupon, a group-buy and a flash sale, their favourite, comments, pictures, map and orders. */
public class DealDetailJobTest extends BackendTestBase {

	/** Logs user 1 in as the app's login does: the user and its session key. */
	static void login() {
		loginAs("13800000001", "123456");
	}

	/** The text of the last message the app showed (UiUtils.showMessage). */
	static String toast() {
		// Null before any message; otherwise the text is read from the toast's
		// `custom1_toast_text_msg` view rather than from the toast itself.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom1_toast_text_msg)).getText().toString();
	}

	/**
	 * Builds the screen with a single int extra, which is how each detail screen here receives its
	 * item id.
	 */
	static <T extends Activity> T open(Class<T> screen, String extra, int id) {
		return Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first backend order matching both values, or null; entries without a
	 * `relationId` are skipped before that field is read.
	 */
	private JsonObject order(int type, int relationId) {
		for (JsonElement e : backend.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("relationId") && o.get("type").getAsInt() == type && o.get("relationId").getAsInt() == relationId) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void couponWithAPriceIsBoughtThroughPayment() throws Exception {
		// A bare `UserBO` without a session counts as not logged in, so the join tap must lead to
		// Login.
		App.currentUser = new UserBO();
		final DiscountInfo screen = open(DiscountInfo.class, "discountId", 101);
		waitFor(() -> text(screen, R.id.detail_title_tv).equals("卤面馆10元代金券"));
		screen.findViewById(R.id.detail_join_btn).performClick();
		assertEquals(Login.class.getName(), nextStarted(screen));

		login();
		screen.findViewById(R.id.detail_join_btn).performClick();
		// The order is created first, and the payment screen is started only after that, so the
		// test waits for the order and then for the started activity.
		waitFor(() -> order(1, 101) != null);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfirmOrderAll.class.getName(), pay.getComponent().getClassName());
		assertEquals("10.0", pay.getStringExtra("orderAmount"));
		assertEquals(order(1, 101).get("orderNo").getAsString(), pay.getStringExtra("orderSn"));
		// State 10 is the unpaid order; the paid notice below must move it to 20.
		assertEquals(10, order(1, 101).get("orderState").getAsInt());
		// paid, the payment service's notice reaches the order
		com.alipay.a.a.setResultStatus("9000");
		try {
			// The payment screen is built from the intent the coupon page started, so it carries
			// the same `orderSn` and `orderAmount`.
			Robolectric.buildActivity(ConfirmOrderAll.class, pay).setup().get().findViewById(R.id.pay_btn).performClick();
			waitFor(() -> order(1, 101).get("orderState").getAsInt() == 20);
			waitFor(() -> ShadowToast.showedToast("支付成功"));
		} finally {
			com.alipay.a.a.setResultStatus(null);
		}
	}

	@Test
	public void freeCouponIsDownloadedUpToItsLimit() throws Exception {
		login();
		final DiscountInfo screen = open(DiscountInfo.class, "discountId", 103);
		waitFor(() -> text(screen, R.id.detail_title_tv).equals("荔枝咖啡买一送一"));
		screen.findViewById(R.id.detail_join_btn).performClick();
		waitFor(() -> "下载成功".equals(toast()));
		// A free coupon goes straight to state 20, with no payment screen.
		assertEquals(20, order(1, 103).get("orderState").getAsInt());
		waitFor(() -> text(screen, R.id.detail_price_tv).contains("已下载 36"));
		screen.findViewById(R.id.detail_join_btn).performClick();
		// Once the user's limit is reached, the second tap shows only a message and starts no
		// activity.
		waitFor(() -> "已达到购买上限".equals(toast()));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void couponFavouriteCommentsPicturesAndMap() throws Exception {
		login();
		final DiscountInfo screen = open(DiscountInfo.class, "discountId", 101);
		final TextView fav = (TextView) screen.findViewById(R.id.detail_fav_btn);
		// Coupon 101 starts out as a favourite of user 1, so the first tap removes it, leaving the
		// backend list empty, and the second tap adds it back.
		waitFor(() -> fav.getText().toString().equals("已收藏"));
		fav.performClick();
		waitFor(() -> fav.getText().toString().equals("收藏"));
		assertEquals(0, backend.list("favourites").size());
		fav.performClick();
		waitFor(() -> fav.getText().toString().equals("已收藏"));
		assertEquals(101, backend.list("favourites").get(0).getAsJsonObject().get("relationId").getAsInt());

		screen.findViewById(R.id.detail_comment_tv).performClick();
		Intent comments = shadowOf(screen).getNextStartedActivity();
		assertEquals(TabEvaluationActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(1, comments.getIntExtra("commentType", 0));
		screen.findViewById(R.id.detail_store_tv).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(StoreOverlay.class.getName(), map.getComponent().getClassName());
		StoreOverlay overlay = Robolectric.buildActivity(StoreOverlay.class, map).setup().get();
		assertTrue(viewWithText(overlay.getWindow().getDecorView(), "莆田卤面馆") != null);
		android.widget.Gallery gallery = (android.widget.Gallery) screen.findViewById(R.id.detail_gallery);
		// Tapping the second picture (position 1) opens the viewer at that position, and the
		// viewer's title counts from 1, giving "2/2".
		gallery.performItemClick(gallery.getChildAt(0), 1, 1);
		Intent photos = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowPhotoActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(1, photos.getIntExtra("position", 0));
		ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, photos).setup().get();
		assertEquals("2/2", text(viewer, R.id.sub_titlebar_tv));
	}

	@Test
	public void groupBuyIsJoinedAndPaid() throws Exception {
		login();
		final GrouponInfo screen = open(GrouponInfo.class, "discountId", 102);
		// The joined count goes from 12 to 13 with the tap, and the unpaid order (state 10) goes
		// to payment for 39.0.
		waitFor(() -> text(screen, R.id.detail_price_tv).contains("已参团 12"));
		assertEquals("双人卤面套餐团购", text(screen, R.id.detail_title_tv));
		assertEquals(2, ((android.widget.ListView) screen.findViewById(R.id.detail_price_lv)).getAdapter().getCount());
		screen.findViewById(R.id.detail_join_btn).performClick();
		waitFor(() -> text(screen, R.id.detail_price_tv).contains("已参团 13"));
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfirmOrderAll.class.getName(), pay.getComponent().getClassName());
		assertEquals("39.0", pay.getStringExtra("orderAmount"));
		assertEquals(10, order(2, 102).get("orderState").getAsInt());
	}

	@Test
	public void flashSaleTakesStockAndRefusesWhenSoldOut() throws Exception {
		login();
		final OnlineStoreActiveInfo screen = open(OnlineStoreActiveInfo.class, "discountId", 105);
		// Stock drops from 2 to 1 with one purchase, which opens payment for 1.0.
		waitFor(() -> text(screen, R.id.detail_price_tv).contains("剩余 2"));
		screen.findViewById(R.id.detail_join_btn).performClick();
		waitFor(() -> text(screen, R.id.detail_price_tv).contains("剩余 1"));
		assertEquals("1.0", shadowOf(screen).getNextStartedActivity().getStringExtra("orderAmount"));

		final ActiveInfo soldOut = open(ActiveInfo.class, "discountId", 106);
		waitFor(() -> text(soldOut, R.id.detail_title_tv).equals("素斋品鉴会"));
		soldOut.findViewById(R.id.detail_join_btn).performClick();
		waitFor(() -> "已被抢光了".equals(toast()));
		// The sold-out item only shows a message, and no type-3 order for 106 is created.
		assertEquals(null, order(3, 106));
	}

	@Test
	public void couponCommentsAreListed() throws Exception {
		// Comments are loaded by `relationId` together with `commentType` 1, the same type the
		// coupon page passes to its comment screen.
		final EvaluationTab comments = Robolectric.buildActivity(EvaluationTab.class,
				new Intent().putExtra("relationId", 103).putExtra("commentType", 1)).setup().get();
		waitFor(() -> text(comments, R.id.tv_evaluation).startsWith("2条评价"));
		assertEquals(3, ((android.widget.ListView) comments.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aLapsedLoginIsSentToLogin() throws Exception {
		login();
		// The user stays set, but its session key is one the backend does not accept, so the join
		// must lead to Login and create no order.
		App.sessionKey = "expired";
		final DiscountInfo screen = open(DiscountInfo.class, "discountId", 103);
		waitFor(() -> text(screen, R.id.detail_title_tv).equals("荔枝咖啡买一送一"));
		screen.findViewById(R.id.detail_join_btn).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), nextStarted(screen));
		assertEquals(null, order(1, 103));
	}
}
