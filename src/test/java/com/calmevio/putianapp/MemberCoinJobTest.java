/*
 * Drives the member coin screens under Robolectric against the backend test data, and each test
 * logs in first. A test builds a screen, clicks its views, and then reads back both the screen and
 * the backend lists. The coin history tests count adapter items, where every day gives a header
 * row plus an entry row. The gift test chains screens: it takes the Intent each click starts and
 * builds the next activity from it, so intent extras carry values between screens. The older coin
 * page is checked through a static flag on App, and the coupon test seeds deals and orders to see
 * which ones the list keeps.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.CoinDesc;
import com.calmevio.putianapp.activity.CoinGiveActivity;
import com.calmevio.putianapp.activity.CoinGiveDescActivity;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.MyDiscountCoin;
import com.calmevio.putianapp.activity.MyDiscountCoinNew;
import com.calmevio.putianapp.activity.UserDiscount;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Coin history, giving coins, the coin rules page, my coupons. */
public class MemberCoinJobTest extends MemberBaseJobTest {

	@Test
	public void coinHistoryListsEachDayAndItsEntries() throws Exception {
		login();
		MyHuibiActivity huibi = Robolectric.buildActivity(MyHuibiActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) huibi.findViewById(R.id.recyclerview);
		// Two seeded log entries fall on two days, so the adapter holds 2 headers plus 2 entries,
		// giving 4 items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
	}

	@Test
	public void coinsAreGivenToAnotherMemberAndTheRulesPageShowsTheTasks() throws Exception {
		login();
		// Kept so the next wait can tell when the screen has swapped in a new user object.
		final com.calmevio.putianapp.model.UserBO loggedIn = App.currentUser;
		// the receiver's id comes after a gap in the users' ids
		backend.list("users").add(new com.google.gson.JsonParser().parse("{\"userId\": 7, \"userName\": \"13800000007\", \"userTel\": \"13800000007\", \"discountCoin\": \"5\"}"));
		final MyDiscountCoinNew coins = Robolectric.buildActivity(MyDiscountCoinNew.class).setup().get();
		final ListView list = (ListView) coins.findViewById(R.id.listview);
		// The log on this screen shows two rows for the logged-in user.
		waitFor(() -> rows(list) == 2);
		// the screen's fresh user info replaces App.currentUser before the gift lowers its coins
		waitFor(() -> App.currentUser != loggedIn);

		coins.findViewById(R.id.discont_coin_zshb).performClick();
		Intent giveIntent = shadowOf(coins).getNextStartedActivity();
		// gold_give_num carries how many gifts are left today; 3 here agrees with the three gifts
		// a day that the description page states below.
		assertEquals(3, giveIntent.getIntExtra("gold_give_num", 0));
		CoinGiveActivity give = Robolectric.buildActivity(CoinGiveActivity.class, giveIntent).setup().get();
		// Opens the description page from the give screen; the page is built from the intent that
		// click started.
		give.findViewById(R.id.coin_give_text_getnum).performClick();
		Intent descIntent = shadowOf(give).getNextStartedActivity();
		assertEquals(CoinGiveDescActivity.class.getName(), descIntent.getComponent().getClassName());
		CoinGiveDescActivity desc = Robolectric.buildActivity(CoinGiveDescActivity.class, descIntent).setup().get();
		assertEquals("每天可赠送3次惠币，赠送后不可撤回。", ((TextView) desc.findViewById(R.id.coin_give_desc_text_msg)).getText().toString());

		// The give button reveals the form whose phone, count and message fields are filled next.
		give.findViewById(R.id.coin_give_btn_give).performClick();
		((EditText) give.findViewById(R.id.coin_give_edit_givephone)).setText("13800000007");
		((EditText) give.findViewById(R.id.coin_give_edit_givenum)).setText("20");
		((EditText) give.findViewById(R.id.coin_give_edit_givemsg)).setText("新年快乐");
		// Confirming asks once more in a dialog, and the gift reaches the backend only after
		// confirm answers it.
		give.findViewById(R.id.coin_give_btn_confirm).performClick();
		confirm("确定赠送？");
		// Receiver 7 was seeded with 5 coins, so a gift of 20 makes 25.
		waitFor(() -> "25".equals(backend.findUser(7).get("discountCoin").getAsString()));
		// The sender's stored balance is expected to read 100 after the gift, and the App copy
		// must then catch up to the same value.
		assertEquals("100", backend.findUser(1).get("discountCoin").getAsString());
		waitFor(() -> "100".equals(App.currentUser.getDiscountCoin()));

		// The rules link on this screen starts CoinDesc, whose task list holds four rows.
		coins.findViewById(R.id.getCoin_btn).performClick();
		Intent rules = shadowOf(coins).getNextStartedActivity();
		assertEquals(CoinDesc.class.getName(), rules.getComponent().getClassName());
		CoinDesc coinDesc = Robolectric.buildActivity(CoinDesc.class, rules).setup().get();
		final ListView tasks = (ListView) coinDesc.findViewById(R.id.coindesc_lv);
		waitFor(() -> rows(tasks) == 4);
	}

	@Test
	public void aGiftCountTooLargeForANumberAsksForTheCountAgain() throws Exception {
		login();
		// Built directly with gold_give_num 3, so the screen starts with gifts left without going
		// through the coin page.
		CoinGiveActivity give = Robolectric.buildActivity(CoinGiveActivity.class, new Intent().putExtra("gold_give_num", 3)).setup().get();
		give.findViewById(R.id.coin_give_btn_give).performClick();
		((EditText) give.findViewById(R.id.coin_give_edit_givephone)).setText("13800000007");
		((EditText) give.findViewById(R.id.coin_give_edit_givenum)).setText("13800000007");
		// The count 13800000007 is larger than the largest int, 2147483647, so it cannot be read
		// as a number, and the screen answers with the toast asking for a count.
		give.findViewById(R.id.coin_give_btn_confirm).performClick();
		assertEquals("请输入赠送的惠币数！", DealDetailJobTest.toast());
	}

	@Test
	public void olderCoinPageListsTheLogAndItsRulesLinkSetsTheFlagTheRulesPageReads() throws Exception {
		login();
		final MyDiscountCoin coins = Robolectric.buildActivity(MyDiscountCoin.class).setup().get();
		final ListView list = (ListView) coins.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		// Reset first so that the value 1 checked after the click can only come from the click.
		App.coinDescReload = 0;
		coins.findViewById(R.id.getCoin_btn).performClick();
		assertEquals(1, App.coinDescReload);
		// CoinDesc is built from the intent the click started.
		CoinDesc coinDesc = Robolectric.buildActivity(CoinDesc.class, shadowOf(coins).getNextStartedActivity()).setup().get();
		final ListView tasks = (ListView) coinDesc.findViewById(R.id.coindesc_lv);
		waitFor(() -> rows(tasks) == 4);
	}

	@Test
	public void myCouponsListAndOpenTheirDetail() throws Exception {
		login();
		// Two deals of the deals part, one of them joined by user 1 (an order of type 1, as downloadCoupon records it).
		com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
		// Cleared so that only the two orders below exist; only order 1 belongs to user 1, so the
		// list should show one coupon, deal 9101.
		emptyList("orders");
		backend.list("deals").add(parser.parse("{\"id\": 9101, \"categoryId\": 1, \"title\": \"卤面馆10元代金券\", \"desc\": \"满50元可用\", \"image\": \"coupon_101.png\"}"));
		backend.list("deals").add(parser.parse("{\"id\": 9102, \"categoryId\": 2, \"title\": \"海鲜团购\", \"desc\": \"两人餐\", \"image\": \"coupon_102.png\"}"));
		backend.list("orders").add(parser.parse("{\"orderId\": 1, \"userId\": 1, \"type\": 1, \"relationId\": 9101, \"orderState\": 20}"));
		backend.list("orders").add(parser.parse("{\"orderId\": 2, \"userId\": 2, \"type\": 2, \"relationId\": 9102, \"orderState\": 20}"));
		final UserDiscount coupons = Robolectric.buildActivity(UserDiscount.class).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.discont_lv);
		waitFor(() -> rows(list) == 1);
		// Clicking row 0 passes that deal's id, 9101, as discountId to the detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(coupons).getNextStartedActivity();
		assertEquals(DiscountInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(9101, detail.getIntExtra("discountId", 0));
	}

	@Test
	public void coinHistoryScrolledToItsEndLoadsTheNextPage() throws Exception {
		login();
		// Ten more entries of user 1, each on a day of its own: with the two seeded ones the log holds two pages.
		for (int i = 11; i <= 20; i++) {
			// Adds ids 111 to 120, each with num +5 and for member 1, one per day.
			backend.list("coinLogs").add(new com.google.gson.JsonParser().parse("{\"id\": " + (100 + i) + ", \"member_id\": 1, \"num\": \"+5\", \"message\": \"每日签到\", \"add_time\": \"2026-11-" + i + " 08:00\"}"));
		}
		MyHuibiActivity huibi = Robolectric.buildActivity(MyHuibiActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) huibi.findViewById(R.id.recyclerview);
		// page 1: ten days, a header and an entry each
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
		// Scrolling to the last of the 20 items, index 19, is what asks for the next page.
		list.smoothScrollToPosition(19);
		// page 2: the two seeded days
		waitFor(() -> {
			// The main looper is advanced 100 ms on each check so that the scroll and the page
			// load posted to it get to run; page 2 adds 2 days of 2 items each, giving 24.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return list.getAdapter().getItemCount() == 24;
		});
	}
}
