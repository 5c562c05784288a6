/*
 * Tests the prize wheel screens through Robolectric against the test backend's JSON lists
 * (wheelPrizeLog, wheelSpins, wheelStores, wheelStoreDone) and its user records. Each test logs
 * user 1 in, clicks through a screen, reads the Intent that screen started, and builds the next
 * activity from it. waitFor gives backend replies and animations time to arrive before the
 * assertions. The JsonObjects that entries returns are the backend's own, so changing one, as the
 * spin test does with extra, changes what the next request sees. The spin count shown is three
 * free spins a day, less those used, plus extra spins from stores.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmevio.putianapp.activity.lotterytable.LotteryDealersActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersSignActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMyAwardActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryRuleActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryShareActivity;
import com.calmevio.putianapp.lotterytable.LotteryView;
import com.calmevio.putianapp.model.LotteryMyAwardBO;
import com.calmevio.putianapp.model.LotteryStoreBO;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The prize wheel's landing and rules, a spin, my prizes, the store hall, a store and checking in. */
public class GameWheelJobTest extends GameJobTest {

	/** The middle of each sector (prize_id 1..12) of the wheel picture, as LotteryView aims at it. */
	private static final float[] SECTOR = {0, 342.5f, 307.5f, 282.5f, 257.5f, 222.5f, 187.5f, 152.5f, 117.5f, 92.5f, 67.5f, 32.5f, 7.5f};

	/**
	 * Fetched again at each call, so assertions see the coin balance as the backend holds it at
	 * that moment.
	 */
	private JsonObject user(int id) {
		return backend.findUser(id);
	}

	@Test
	public void landingListsTheStoresShowsTheRulesAndStartsTheWheel() throws Exception {
		login("13800000001");
		final LotteryHomePageActivity home = Robolectric.buildActivity(LotteryHomePageActivity.class).setup().get();
		final GridView stores = (GridView) home.findViewById(R.id.store_gv);
		// The hall is expected to show the two seeded stores, with store 1 first.
		waitFor(() -> stores.getAdapter().getCount() == 2);
		assertEquals("莆田老字号饼家", ((LotteryStoreBO) stores.getAdapter().getItem(0)).store_name);
		assertEquals("转盘商家展厅", ((TextView) home.findViewById(R.id.title_sponsorship_tv)).getText().toString());
		home.findViewById(R.id.begin_lottery).performClick();
		Intent wheel = shadowOf(home).getNextStartedActivity();
		assertEquals(LotteryMainActivity.class.getName(), wheel.getComponent().getClassName());
		// The default of 1 would come back if the extra were missing, so reading 0 proves the
		// landing page set it to 0.
		assertEquals(0, wheel.getIntExtra("should_get_lottery_bmp", 1));

		home.findViewById(R.id.titlebarrule_iv).performClick();
		Intent ruleIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(LotteryRuleActivity.class.getName(), ruleIntent.getComponent().getClassName());
		// Built from the started Intent so the rule screen gets whatever extras the landing page
		// gave it.
		final LotteryRuleActivity rule = Robolectric.buildActivity(LotteryRuleActivity.class, ruleIntent).setup().get();
		final String text = backend.data("wheel").getAsJsonObject("rule_info").get("wheel_rule_text").getAsString();
		waitFor(() -> text.equals(((TextView) rule.findViewById(R.id.rule_tv)).getText().toString()));
	}

	@Test
	public void aSpinStopsOnTheDrawnPrizesSectorAndShowsItInMyPrizes() throws Exception {
		login("13800000001");
		// With should_get_lottery_bmp set to 1 the screen loads the wheel pictures itself; the
		// wait below checks bitmaps[2] to tell when that load is done.
		ActivityController<LotteryMainActivity> controller = Robolectric.buildActivity(LotteryMainActivity.class,
				new Intent().putExtra("should_get_lottery_bmp", 1)).setup();
		final LotteryMainActivity main = controller.get();
		final TextView num = (TextView) main.findViewById(R.id.lottery_main_num_tv);
		final LotteryView wheel = (LotteryView) main.findViewById(R.id.lottery_main_wheel);
		// Both conditions are needed before the click: the count shows the spin allowance has
		// loaded, and the bitmap shows the wheel can be drawn.
		waitFor(() -> "剩余 3 次".equals(num.getText().toString()) && wheel.bitmaps[2] != null);
		main.findViewById(R.id.lottery_main_play_btn).performClick();
		// the wheel turns a step a frame until it stops
		final Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		// No real frames are drawn under Robolectric, so each poll calls drawContent 200 times on
		// an offscreen canvas to push the wheel on until it stops and the prize dialog opens.
		waitFor(() -> {
			for (int i = 0; i < 200; i++) {
				wheel.drawContent(canvas);
			}
			return ShadowDialog.getLatestDialog() != null;
		});
		// The list starts with one seeded entry (noSpinsLeftIsRefused sees 1), so two means the
		// spin logged exactly one prize, and get(1) is that prize.
		assertEquals(2, backend.list("wheelPrizeLog").size());
		JsonObject prize = backend.list("wheelPrizeLog").get(1).getAsJsonObject();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(viewWithText(dialog.getWindow().getDecorView(), prize.get("prize_name").getAsString()));
		// rotateDegree is private, so it is read by reflection to learn where the wheel stopped.
		Field degree = LotteryView.class.getDeclaredField("rotateDegree");
		degree.setAccessible(true);
		// The angle adds up over whole turns, so it is reduced modulo 360 before it is compared
		// with a sector angle.
		float stopped = degree.getFloat(wheel) % 360;
		float off = Math.abs(stopped - SECTOR[prize.get("prize_id").getAsInt()]);
		// Measures the shorter way round the circle and allows 15 degrees. Stopping at 350 with
		// prize 12 (7.5) gives off 342.5 and min(342.5, 17.5) 17.5, which fails; stopping at 0
		// passes with 7.5.
		assertTrue("stopped at " + stopped, Math.min(off, 360 - off) <= 15);

		JsonObject spins = entries("wheelSpins", "member_id", 1).get(0).getAsJsonObject();
		// One free spin used and no extra gives 3 - 1 + 0 = 2, shown as "剩余 2 次".
		final int left = 3 - spins.get("free_used").getAsInt() + spins.get("extra").getAsInt();
		assertEquals("剩余 " + left + " 次", num.getText().toString());
		assertEquals(left, App.wheelSpinsLeft);
		// back from a store that gave two spins: getWheelNum shows them
		spins.addProperty("extra", spins.get("extra").getAsInt() + 2);
		// Pausing and resuming makes the screen ask for its spin count again, so the count must
		// rise by exactly two.
		controller.pause().resume();
		waitFor(() -> ("剩余 " + (left + 2) + " 次").equals(num.getText().toString()));

		main.findViewById(R.id.lottery_main_award_btn).performClick();
		Intent awardIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(LotteryMyAwardActivity.class.getName(), awardIntent.getComponent().getClassName());
		LotteryMyAwardActivity award = Robolectric.buildActivity(LotteryMyAwardActivity.class, awardIntent).setup().get();
		final ListView list = (ListView) award.findViewById(R.id.myaward_lv);
		// Waits for a real first item, not only a count, so the cast below has an award to read.
		waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
		assertEquals(prize.get("prize_name").getAsString(), ((LotteryMyAwardBO) list.getAdapter().getItem(0)).prize_name);
	}

	@Test
	public void noSpinsLeftIsRefused() throws Exception {
		login("13800000001");
		// A record for today with all three free spins used and no extra leaves nothing to spin.
		// The date uses ISO form (yyyy-MM-dd), as LocalDate.toString gives.
		JsonObject spins = new JsonObject();
		spins.addProperty("member_id", 1);
		spins.addProperty("extra", 0);
		spins.addProperty("date", java.time.LocalDate.now().toString());
		spins.addProperty("free_used", 3);
		backend.list("wheelSpins").add(spins);
		final LotteryMainActivity main = Robolectric.buildActivity(LotteryMainActivity.class,
				new Intent().putExtra("should_get_lottery_bmp", 1)).setup().get();
		final LotteryView wheel = (LotteryView) main.findViewById(R.id.lottery_main_wheel);
		waitFor(() -> wheel.bitmaps[2] != null);
		main.findViewById(R.id.lottery_main_play_btn).performClick();
		waitFor(() -> toastShown("次数已用完"));
		// Only the seeded entry remains: the refused spin logged no prize.
		assertEquals(1, backend.list("wheelPrizeLog").size());
	}

	/**
	 * Walks the view tree and checks the first child of every RadioGroup, so each question gets an
	 * answer. It does not look inside a RadioGroup, and it expects that group's first child to be
	 * a RadioButton.
	 */
	private static void checkFirstOptions(View view) {
		if (view instanceof RadioGroup) {
			((RadioButton) ((RadioGroup) view).getChildAt(0)).setChecked(true);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				checkFirstOptions(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void aStoreGivesSpinsForAnswersCoinsACheckInAndOpensItsShare() throws Exception {
		login("13800000001");
		final LotteryDealersActivity hall = Robolectric.buildActivity(LotteryDealersActivity.class).setup().get();
		final GridView grid = (GridView) hall.findViewById(R.id.delear_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Clicking position 0 opens the first store, which the next assertion expects to carry
		// store_id 1.
		grid.performItemClick(null, 0, 0);
		Intent detailIntent = shadowOf(hall).getNextStartedActivity();
		assertEquals(LotteryDealersDetialActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertEquals(1, detailIntent.getIntExtra("store_id", 0));

		final LotteryDealersDetialActivity detail = Robolectric.buildActivity(LotteryDealersDetialActivity.class, detailIntent).setup().get();
		waitFor(() -> "莆田老字号饼家".equals(((TextView) detail.findViewById(R.id.dealer_name_tv)).getText().toString()));
		detail.findViewById(R.id.dealer_answer_btn).performClick();
		Dialog questions = ShadowDialog.getLatestDialog();
		// Answers every question in the dialog with its first option so that submitting is
		// allowed.
		checkFirstOptions(questions.getWindow().getDecorView());
		questions.findViewById(R.id.submit_btn).performClick();
		// One wheelStoreDone entry for user 1 means the answers were accepted. The disabled answer
		// button then shows the screen stops a second attempt.
		waitFor(() -> entries("wheelStoreDone", "member_id", 1).size() == 1);
		waitFor(() -> !detail.findViewById(R.id.dealer_answer_btn).isEnabled());

		detail.findViewById(R.id.dealer_buy_btn).performClick();
		// A balance of 100 after the purchase means it went through.
		waitFor(() -> "100".equals(user(1).get("discountCoin").getAsString()));
		JsonObject spins = entries("wheelSpins", "member_id", 1).get(0).getAsJsonObject();
		assertEquals(2, spins.get("extra").getAsInt());
		// Three free spins plus the two bought give 5 left.
		waitFor(() -> App.wheelSpinsLeft == 5);

		detail.findViewById(R.id.dealer_sign_btn).performClick();
		Intent signIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(LotteryDealersSignActivity.class.getName(), signIntent.getComponent().getClassName());
		final LotteryDealersSignActivity sign = Robolectric.buildActivity(LotteryDealersSignActivity.class, signIntent).setup().get();
		// The check-in screen shows the store's current check-in count, 3 before this user checks
		// in.
		waitFor(() -> "3".equals(((TextView) sign.findViewById(R.id.sign_number)).getText().toString()));
		sign.findViewById(R.id.sign_btn).performClick();
		// The check-in asks for confirmation in a dialog; its "确认" button is found by its text.
		viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		// The detail screen's static signCompleted flag shows when the check-in reply has been
		// handled.
		waitFor(() -> LotteryDealersDetialActivity.signCompleted);
		// The balance drops from 100 to 90, so the check-in cost 10 coins.
		assertEquals("90", user(1).get("discountCoin").getAsString());
		// The store's sign_num goes from 3 to 4.
		assertEquals(4, backend.list("wheelStores").get(0).getAsJsonObject().getAsJsonObject("sign").get("sign_num").getAsInt());
		// extra goes from 2 to 4: the check-in granted two more spins on top of the two bought.
		assertEquals(4, spins.get("extra").getAsInt());

		detail.findViewById(R.id.dealer_share_btn).performClick();
		// The share button opens a popup window, and choosing layout_friend in it starts the share
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_friend).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(LotteryShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(1, share.getIntExtra("store_id", 0));
		assertEquals("4", share.getStringExtra("share_type"));
		LotteryShareActivity shareScreen = Robolectric.buildActivity(LotteryShareActivity.class, share).setup().get();
		// The share screen's text field should start with the mContent extra it was given.
		assertEquals(share.getStringExtra("mContent"), ((TextView) shareScreen.findViewById(R.id.share_app_et)).getText().toString());

		// sharing to the circle posts the share, then earns the store's share spins
		shareScreen.findViewById(R.id.right_titlebar_layout).performClick();
		// The post is recorded as a done task whose text contains "share".
		waitFor(() -> entries("wheelStoreDone", "member_id", 1).toString().contains("share"));
	}

	@Test
	public void aStoreWithoutQuestionsKeepsItsQuestionnaireOpenOnSubmit() throws Exception {
		login("13800000001");
		// Store 2 is expected to have no questions, so submitting an empty questionnaire is
		// refused.
		final LotteryDealersDetialActivity detail = Robolectric.buildActivity(LotteryDealersDetialActivity.class,
				new Intent().putExtra("store_id", 2)).setup().get();
		waitFor(() -> "湄洲湾茶行".equals(((TextView) detail.findViewById(R.id.dealer_name_tv)).getText().toString()));
		detail.findViewById(R.id.dealer_answer_btn).performClick();
		Dialog questions = ShadowDialog.getLatestDialog();
		questions.findViewById(R.id.submit_btn).performClick();
		// Checked at once without waiting: the check happens on the screen before any request, and
		// the dialog stays open.
		assertTrue(toastShown("需全部回答才能提交哦"));
		assertTrue(questions.isShowing());
		// Nothing is recorded as done for a refused submit.
		assertEquals(0, entries("wheelStoreDone", "member_id", 1).size());
	}

	@Test
	public void buyingSpinsWithTooFewCoinsIsRefused() throws Exception {
		login("13800000001");
		// Sets the stored balance to "10" (the backend keeps coins as strings) so that buying
		// spins costs more than the user has.
		user(1).addProperty("discountCoin", "10");
		final LotteryDealersDetialActivity detail = Robolectric.buildActivity(LotteryDealersDetialActivity.class,
				new Intent().putExtra("store_id", 1)).setup().get();
		waitFor(() -> "莆田老字号饼家".equals(((TextView) detail.findViewById(R.id.dealer_name_tv)).getText().toString()));
		detail.findViewById(R.id.dealer_buy_btn).performClick();
		waitFor(() -> toastShown("惠币不足"));
		assertEquals("10", user(1).get("discountCoin").getAsString());
		JsonArray spins = entries("wheelSpins", "member_id", 1);
		// The user may have no spin record yet, or one with no extra spins; either shows nothing
		// was bought.
		assertTrue(spins.size() == 0 || spins.get(0).getAsJsonObject().get("extra").getAsInt() == 0);
	}
}
