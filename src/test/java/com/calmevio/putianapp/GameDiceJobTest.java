/*
 * Drives the mooncake dice game's screens in Robolectric against the test backend, logged in as
 * member 13800000001. Most tests build an activity, trigger a click, then poll with waitFor until
 * the screen or the backend's JSON lists show the result. The backend lists such as
 * mooncakeThrows, mooncakeSignups, mooncakeShares and discoverDynamics are shared state: tests
 * append to them, read them directly, and compare them with what the screens show. Two tests start
 * the game through homeToGame so it gets the intent the home page builds, and they drive the dice
 * surface's lifecycle by hand around a roll.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.bobing.BoBingJifenInquiryActivity;
import com.calmevio.putianapp.activity.bobing.BoBingJifenInquiryWeekActivity;
import com.calmevio.putianapp.activity.bobing.BoBingMainActivity;
import com.calmevio.putianapp.activity.bobing.BoBingRuleActivity;
import com.calmevio.putianapp.activity.bobing.BoBingWinnersInquiryActivity;
import com.calmevio.putianapp.activity.bobing.BobingShareActivity;
import com.calmevio.putianapp.bobing.Dices;
import com.calmevio.putianapp.model.BobingJifenInquiryBO;
import com.calmevio.putianapp.model.BobingMingxieBO;
import com.calmevio.putianapp.model.BobingWinnersInquiryBO;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.WeekFields;

/** The dice game's home, a throw, its rules and ranks, a sponsor's sign-up and sharing a result. */
public class GameDiceJobTest extends GameJobTest {

	/**
	 * Opens the home page and returns the intent it starts on "begin", so the game screen receives
	 * the extras the home page puts on it. The caller must already be logged in.
	 */
	private Intent homeToGame() throws Exception {
		final BoBingHomePageActivity home = Robolectric.buildActivity(BoBingHomePageActivity.class).setup().get();
		// The throws-left text being filled marks the home page's data as loaded; clicking before
		// then could start the game without that data.
		waitFor(() -> ((TextView) home.findViewById(R.id.your_today_bobingtimes)).getText().length() > 0);
		home.findViewById(R.id.begin_bobing).performClick();
		// getNextStartedActivity also removes the intent from the shadow's queue, so a later check
		// on the home page will not see it again.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsTodaysScoresAndThrowsLeftAndStartsTheGame() throws Exception {
		login("13800000001");
		final BoBingHomePageActivity home = Robolectric.buildActivity(BoBingHomePageActivity.class).setup().get();
		waitFor(() -> ((TextView) home.findViewById(R.id.your_today_bobingtimes)).getText().length() > 0);
		// 13800000002 threw 三红 (32) and 对堂 (40) today
		assertEquals("今日最高分数：72分", ((TextView) home.findViewById(R.id.today_highest_mark)).getText().toString());
		assertEquals("您今日分数：0分", ((TextView) home.findViewById(R.id.your_today_mark)).getText().toString());
		// The six throws left today match the six throws that the refusal test adds before "次数已用完"
		// appears.
		assertEquals("6", ((TextView) home.findViewById(R.id.your_today_bobingtimes)).getText().toString());

		home.findViewById(R.id.begin_bobing).performClick();
		Intent game = shadowOf(home).getNextStartedActivity();
		assertEquals(BoBingMainActivity.class.getName(), game.getComponent().getClassName());
		// The game screen expects this extra, which is why the game tests build it from homeToGame
		// rather than from an empty intent.
		assertNotNull(game.getSerializableExtra("bobingSettingInfoBO"));
		home.findViewById(R.id.titlebarrule_iv).performClick();
		assertEquals(BoBingRuleActivity.class.getName(), nextStarted(home));
	}

	@Test
	public void aThrowRollsTheServersDiceScoresItAndOpensTheRanks() throws Exception {
		login("13800000001");
		final BoBingMainActivity game = Robolectric.buildActivity(BoBingMainActivity.class, homeToGame()).setup().get();
		Dices dices = (Dices) game.findViewById(R.id.bobing_main_dices);
		// The surface callbacks are called by hand in a fixed order: created before the roll
		// button is clicked, destroyed only after the result dialog is showing.
		dices.surfaceCreated(dices.getHolder());
		game.findViewById(R.id.bobing_main_roll_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		dices.surfaceDestroyed(dices.getHolder());

		// entries filters mooncakeThrows by member_id 1; the newest entry for this member is the
		// one just thrown.
		JsonArray mine = entries("mooncakeThrows", "member_id", 1);
		final JsonObject thrown = mine.get(mine.size() - 1).getAsJsonObject();
		// The screen shows the dice with commas turned into spaces. For example, "2,2,3,3,5,6"
		// shows as "骰子：2 2 3 3 5 6".
		assertEquals("骰子：" + thrown.get("dice_data").getAsString().replace(',', ' '),
				((TextView) game.findViewById(R.id.bobing_main_dice_tv)).getText().toString());
		Dialog result = ShadowDialog.getLatestDialog();
		// One of the six daily throws is used up, so the dialog counts 6 − 1 = 5 left.
		assertEquals("5", ((TextView) result.findViewById(R.id.times_tv)).getText().toString());
		// This polls the very object held in the backend list, so it passes only if the submission
		// updates that entry in place.
		waitFor(() -> thrown.get("submitted").getAsInt() == 1);

		game.findViewById(R.id.bobing_main_rank_btn).performClick();
		Intent ranks = shadowOf(game).getNextStartedActivity();
		assertEquals(BoBingJifenInquiryActivity.class.getName(), ranks.getComponent().getClassName());
		assertNotNull(ranks.getSerializableExtra("bobingSettingInfoBO"));
		game.findViewById(R.id.bobing_main_week_btn).performClick();
		assertEquals(BoBingJifenInquiryWeekActivity.class.getName(), nextStarted(game));
		game.findViewById(R.id.bobing_main_wins_btn).performClick();
		assertEquals(BoBingWinnersInquiryActivity.class.getName(), nextStarted(game));
	}

	@Test
	public void noThrowsLeftIsRefusedAndAGuestGoesToLogin() throws Exception {
		login("13800000001");
		// Six submitted throws dated today (daysAgo 0) use up the daily allowance of 6 shown on
		// the home page.
		for (int i = 0; i < 6; i++) {
			addThrow(100 + i, 0, "2,2,3,3,5,6");
		}
		final BoBingMainActivity game = Robolectric.buildActivity(BoBingMainActivity.class).setup().get();
		game.findViewById(R.id.bobing_main_roll_btn).performClick();
		waitFor(() -> toastShown("次数已用完"));
		// The list holds 10 entries: the six added here plus those already present. A refused roll
		// must not add an entry.
		assertEquals(10, backend.list("mooncakeThrows").size());

		// After logout the same screen's roll button goes to Login instead of the throw limit
		// check.
		logout();
		game.findViewById(R.id.bobing_main_roll_btn).performClick();
		assertEquals(Login.class.getName(), nextStarted(game));
	}

	@Test
	public void rulesRanksAndMyWinsShowTheScoresBySponsors() throws Exception {
		login("13800000001");
		final BoBingRuleActivity rule = Robolectric.buildActivity(BoBingRuleActivity.class).setup().get();
		final GridView sponsors = (GridView) rule.findViewById(R.id.mingxie_gv);
		// The rule page's sponsor grid fills asynchronously; the test waits for the two sponsors
		// it expects.
		waitFor(() -> sponsors.getAdapter().getCount() == 2);
		assertEquals(backend.data("mooncake").getAsJsonObject("config").get("rule_text").getAsString(),
				((TextView) rule.findViewById(R.id.rule_tv)).getText().toString());
		sponsors.performItemClick(null, 0, 0);
		Intent sponsor = shadowOf(rule).getNextStartedActivity();
		assertEquals(BoBingAdLinkActivity.class.getName(), sponsor.getComponent().getClassName());
		// The sponsor's store_id travels as the adLinkId extra, the same key the sponsor-page test
		// sets by hand.
		assertEquals(((BobingMingxieBO) sponsors.getAdapter().getItem(0)).store_id, sponsor.getIntExtra("adLinkId", 0));

		final BoBingJifenInquiryActivity day = Robolectric.buildActivity(BoBingJifenInquiryActivity.class).setup().get();
		final ListView dayList = (ListView) day.findViewById(R.id.jifen_record_lv);
		// Both conditions are checked because the adapter can report a count before its first item
		// is set.
		waitFor(() -> dayList.getAdapter().getCount() > 0 && dayList.getAdapter().getItem(0) != null);
		BobingJifenInquiryBO best = (BobingJifenInquiryBO) dayList.getAdapter().getItem(0);
		assertEquals("13800000002", best.member_name);
		// The score comes back as a string; 72 is the 32 + 40 from the two throws noted in the
		// home page test.
		assertEquals("72", best.score_num);
		assertEquals("状元月饼礼盒", best.score_prize);

		final BoBingJifenInquiryWeekActivity week = Robolectric.buildActivity(BoBingJifenInquiryWeekActivity.class).setup().get();
		final ListView weekList = (ListView) week.findViewById(R.id.jifen_record_lv);
		waitFor(() -> weekList.getAdapter().getCount() > 0 && weekList.getAdapter().getItem(0) != null);
		assertEquals("1", ((BobingJifenInquiryBO) weekList.getAdapter().getItem(0)).score_rank);

		final BoBingWinnersInquiryActivity wins = Robolectric.buildActivity(BoBingWinnersInquiryActivity.class).setup().get();
		final ListView winList = (ListView) wins.findViewById(R.id.winners_record_lv);
		waitFor(() -> winList.getAdapter().getCount() > 0 && winList.getAdapter().getItem(0) != null);
		BobingWinnersInquiryBO yesterday = (BobingWinnersInquiryBO) winList.getAdapter().getItem(0);
		// LocalDate.toString gives ISO yyyy-MM-dd, so score_date must use that exact form for
		// yesterday.
		assertEquals(LocalDate.now().minusDays(1).toString(), yesterday.score_date);
		assertEquals("8", yesterday.score_num);
		assertEquals("状元月饼礼盒", yesterday.score_prize);
	}

	/** A submitted throw of member 13800000001, daysAgo days back. */
	private void addThrow(int preId, int daysAgo, String dice) {
		JsonObject t = new JsonObject();
		t.addProperty("pre_id", preId);
		t.addProperty("member_id", 1);
		t.addProperty("member_name", "13800000001");
		// The day is stored as an offset from today, not as a date, so the row stays relative to
		// the day the test runs.
		t.addProperty("daysAgo", daysAgo);
		t.addProperty("score_time", "08:00");
		t.addProperty("dice_data", dice);
		// The throw is marked as already submitted, the same flag that a live throw reaches in the
		// throw test.
		t.addProperty("submitted", 1);
		backend.list("mooncakeThrows").add(t);
	}

	@Test
	public void aPickedPastDayShowsTheRanksOfItsWeek() throws Exception {
		login("13800000001");
		// Fourteen days back always lands two ISO weeks before the current one, so this throw is
		// the only one in its week.
		addThrow(100, 14, "4,4,2,3,5,6");
		final BoBingJifenInquiryWeekActivity week = Robolectric.buildActivity(BoBingJifenInquiryWeekActivity.class).setup().get();
		final ListView weekList = (ListView) week.findViewById(R.id.jifen_record_lv);
		waitFor(() -> weekList.getAdapter().getCount() > 0 && weekList.getAdapter().getItem(0) != null);

		week.findViewById(R.id.titlebardate_iv).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().minusDays(14);
		// DatePickerDialog takes a zero-based month, so LocalDate's 1–12 value is shifted down by
		// one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the date-set callback posted by the dialog reach the
		// activity before the test polls.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> weekList.getVisibility() == View.VISIBLE);
		// the list and its footer: only the throw of that week
		assertEquals(2, weekList.getAdapter().getCount());
		assertEquals("13800000001", ((BobingJifenInquiryBO) weekList.getAdapter().getItem(0)).member_name);
		// The week button is labelled with the ISO week of the week-based year of the picked day.
		assertEquals("第" + day.get(WeekFields.ISO.weekOfWeekBasedYear()) + "周",
				((Button) week.findViewById(R.id.rank_time)).getText().toString());
	}

	@Test
	public void sponsorPageSignsUpOnceWhileThereIsRoom() throws Exception {
		login("13800000001");
		final BoBingAdLinkActivity page = Robolectric.buildActivity(BoBingAdLinkActivity.class,
				new Intent().putExtra("adLinkId", 1)).setup().get();
		final Button sign = (Button) page.findViewById(R.id.simple_action_btn);
		// Waiting for the title ensures the sponsor's detail has loaded before sign-up is
		// attempted.
		waitFor(() -> "莆田老字号饼家".equals(((TextView) page.findViewById(R.id.simple_title_tv)).getText().toString()));
		sign.performClick();
		// The button turning disabled is the screen's sign-up confirmation; the count check below
		// confirms a single signup row.
		waitFor(() -> !sign.isEnabled());
		assertEquals(1, entries("mooncakeSignups", "member_id", 1).size());

		// Sponsor 2 has no room left, so the same button must refuse with a toast.
		final BoBingAdLinkActivity full = Robolectric.buildActivity(BoBingAdLinkActivity.class,
				new Intent().putExtra("adLinkId", 2)).setup().get();
		waitFor(() -> "湄洲湾茶行".equals(((TextView) full.findViewById(R.id.simple_title_tv)).getText().toString()));
		full.findViewById(R.id.simple_action_btn).performClick();
		waitFor(() -> toastShown("名额已满"));
		// Still one signup row: the refused attempt wrote nothing for member 1.
		assertEquals(1, entries("mooncakeSignups", "member_id", 1).size());
	}

	@Test
	public void theResultDialogOpensTheCircleShareOfTheThrow() throws Exception {
		login("13800000001");
		final BoBingMainActivity game = Robolectric.buildActivity(BoBingMainActivity.class, homeToGame()).setup().get();
		Dices dices = (Dices) game.findViewById(R.id.bobing_main_dices);
		dices.surfaceCreated(dices.getHolder());
		game.findViewById(R.id.bobing_main_roll_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		dices.surfaceDestroyed(dices.getHolder());
		// The result dialog's confirm button opens the share sheet, a PopupWindow that is looked
		// up through the application's shadow.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.layout_friend).performClick();
		// Picking the friend-circle entry closes the sheet before the share screen starts.
		assertFalse(sheet.isShowing());

		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(BobingShareActivity.class.getName(), share.getComponent().getClassName());
		// The share type is passed as the string "4", not as an int extra.
		assertEquals("4", share.getStringExtra("share_type"));
		assertTrue(share.getStringExtra("linkurl").endsWith("/pages/bobing.html"));
		JsonArray mine = entries("mooncakeThrows", "member_id", 1);
		// relationId ties the share to the throw, so it must equal the pre_id of member 1's newest
		// throw.
		assertEquals(mine.get(mine.size() - 1).getAsJsonObject().get("pre_id").getAsInt(), share.getIntExtra("relationId", 0));
		final JsonArray dynamics = backend.list("discoverDynamics");
		// The dynamics count is taken before the share screen opens, so any dynamic it posts shows
		// up as growth.
		int before = dynamics.size();
		BobingShareActivity screen = Robolectric.buildActivity(BobingShareActivity.class, share).setup().get();
		// The share screen prefills its text box with the mContent extra, which the game composes
		// from the throw.
		assertEquals(share.getStringExtra("mContent"), ((TextView) screen.findViewById(R.id.share_app_et)).getText().toString());
		assertTrue(share.getStringExtra("mContent").startsWith("我在博饼中博得"));

		// sharing to the circle posts the edited share once, then the game's share reward
		((TextView) screen.findViewById(R.id.share_app_et)).setText("中秋博饼，手气不错");
		screen.findViewById(R.id.right_titlebar_layout).performClick();
		// The last dynamic must carry the edited text, not the prefilled mContent, and one share
		// record must exist.
		waitFor(() -> backend.list("mooncakeShares").size() == 1
				&& dynamics.get(dynamics.size() - 1).getAsJsonObject().get("content").getAsString().equals("中秋博饼，手气不错"));
		assertEquals(before + 1, dynamics.size());
	}
}
