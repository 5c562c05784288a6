/*
 * Tests the money tree game against the test backend through Robolectric, checking both the
 * screens and the records the backend keeps. openTree builds the tree screen and waits until its
 * shake button is enabled, so each test acts only after the screen's startup requests have
 * answered. The first test logs user 1 in, shakes once, and uses the new moneyTreeLog entry to
 * check the prize dialog, the coin balance, the history list and the rule list. The second seeds
 * three shakes dated today, so the fourth is refused and nothing new is logged.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeInstructionActivity;
import com.calmevio.putianapp.model.PriseBO;
import com.calmevio.putianapp.model.PriseLevelBO;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The money tree, a shake and its prize, my history and the prize rules, the daily limit. */
public class GameMoneyTreeJobTest extends GameJobTest {

	/**
	 * Builds the activity through its full lifecycle; the shake button stays disabled until the
	 * screen is ready, so callers can click it right away.
	 */
	private MoneyTreeActivity openTree() throws Exception {
		final MoneyTreeActivity tree = Robolectric.buildActivity(MoneyTreeActivity.class).setup().get();
		waitFor(() -> tree.findViewById(R.id.yaoyiyao).isEnabled());
		return tree;
	}

	@Test
	public void aShakeDrawsAPrizeThatShowsInTheHistoryByTheRules() throws Exception {
		login("13800000001");
		final MoneyTreeActivity tree = openTree();
		assertEquals("摇钱树", ((TextView) tree.findViewById(R.id.titlename_tv)).getText().toString());
		// Checked without waiting because openTree has already waited for the screen to load, and
		// this toast reports the three remaining shakes of a fresh day.
		assertEquals(true, toastShown("还剩3次摇奖机会"));

		tree.findViewById(R.id.yaoyiyao).performClick();
		// The backend records each shake in moneyTreeLog; one entry for user 1 means the click
		// reached it. The entry then gives the prize the assertions below expect.
		waitFor(() -> entries("moneyTreeLog", "userId", 1).size() == 1);
		final JsonObject drawn = entries("moneyTreeLog", "userId", 1).get(0).getAsJsonObject();
		waitFor(() -> shownDialogWith(drawn.get("priseContent").getAsString()) != null);
		int coins = 0;
		// Finds the coins of the level whose priseName matches the drawn one. If no level matches,
		// coins stays 0 and the balance must be unchanged.
		for (com.google.gson.JsonElement level : backend.data("moneyTree").getAsJsonArray("levels")) {
			if (level.getAsJsonObject().get("priseName").equals(drawn.get("priseName"))) {
				coins = level.getAsJsonObject().get("coins").getAsInt();
			}
		}
		// The balance is expected to be the starting 120 plus the level's coins; a level worth 5
		// coins gives "125".
		assertEquals(String.valueOf(120 + coins), backend.findUser(1).get("discountCoin").getAsString());

		tree.findViewById(R.id.titlebarexplain_iv).performClick();
		Intent help = shadowOf(tree).getNextStartedActivity();
		assertEquals(MoneyTreeInstructionActivity.class.getName(), help.getComponent().getClassName());
		final MoneyTreeInstructionActivity info = Robolectric.buildActivity(MoneyTreeInstructionActivity.class, help).setup().get();
		final ListView history = (ListView) info.findViewById(R.id.prise_history_lv);
		// The history should list only the shake just made, so exactly one row is awaited.
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals(drawn.get("priseName").getAsString(), ((PriseBO) history.getAdapter().getItem(0)).priseName);
		final ListView rules = (ListView) info.findViewById(R.id.game_instruction_lv);
		// The rule list holds one row more than the backend has levels, and row 1 is the first
		// level.
		waitFor(() -> rules.getAdapter().getCount() == 1 + backend.data("moneyTree").getAsJsonArray("levels").size());
		assertEquals("一等奖", ((PriseLevelBO) rules.getAdapter().getItem(1)).priseName);
		assertEquals(backend.data("moneyTree").get("ruleText").getAsString(),
				((TextView) info.findViewById(R.id.game_instruction_tv)).getText().toString());
	}

	@Test
	public void theFourthShakeOfADayIsRefused() throws Exception {
		login("13800000001");
		// Three entries dated today (daysAgo 0) use up the daily allowance before the screen
		// opens, so the screen starts with none left.
		for (int i = 0; i < 3; i++) {
			JsonObject used = new JsonObject();
			used.addProperty("seq", "used" + i);
			used.addProperty("userId", 1);
			used.addProperty("priseUserName", "13800000001");
			used.addProperty("priseName", "没摇中");
			used.addProperty("priseType", 0);
			used.addProperty("daysAgo", 0);
			backend.list("moneyTreeLog").add(used);
		}
		MoneyTreeActivity tree = openTree();
		tree.findViewById(R.id.yaoyiyao).performClick();
		waitFor(() -> toastShown("摇奖次数已用完"));
		// Still three entries: the refused shake wrote no log.
		assertEquals(3, entries("moneyTreeLog", "userId", 1).size());
		assertNotNull(tree);
	}
}
