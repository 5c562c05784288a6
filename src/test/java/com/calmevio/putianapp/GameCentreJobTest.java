/*
 * Checks the game centre: an advert of module type 23 on MainActivity leads to GameActivity, whose
 * list of games opens each game's screen, and the title bar icon opens a page whose text must
 * match the backend's `gameCentre` data. A guest tapping the dice game is sent to Login instead.
 * Rows are located by game name through `rowOf`, so the tests do not depend on list order.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.GameActivity;
import com.calmevio.putianapp.activity.GameTextActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.model.GameListBO;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The game centre (reached from the app's module links) lists the games, opens each and shows its text. */
public class GameCentreJobTest extends GameJobTest {

	/**
	 * Skips rows that are not `GameListBO`, and fails with the missing name instead of returning
	 * an index.
	 */
	private int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof GameListBO && name.equals(((GameListBO) item).getGames_name())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void gameCentreListsTheGamesOpensThemAndShowsItsText() throws Exception {
		// the splash's advert for the game centre (module 23) opens it from the main screen
		AdBO ad = new AdBO();
		// Type 23 on the advert passed as `adBo` is what makes MainActivity start the game centre.
		ad.type = 23;
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("adBo", ad)).setup().get();
		Intent started = shadowOf(home).getNextStartedActivity();
		// MainActivity may start other activities first, so started intents are taken off in order
		// until GameActivity's comes up.
		while (started != null && !GameActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(home).getNextStartedActivity();
		}
		assertNotNull(started);
		// The user is logged in before GameActivity is created, so the screen starts with that
		// user.
		login("13800000001");
		GameActivity main = Robolectric.buildActivity(GameActivity.class, started).setup().get();

		final ListView list = (ListView) main.findViewById(R.id.game_list);
		waitFor(() -> list.getAdapter().getCount() >= 4);
		// No row view is passed; the click is expected to be handled by its position alone.
		list.performItemClick(null, rowOf(list, "中秋博饼"), 0);
		assertEquals(BoBingHomePageActivity.class.getName(), nextStarted(main));
		list.performItemClick(null, rowOf(list, "摇钱树"), 0);
		assertEquals(MoneyTreeActivity.class.getName(), nextStarted(main));
		list.performItemClick(null, rowOf(list, "幸运大转盘"), 0);
		Intent wheel = shadowOf(main).getNextStartedActivity();
		assertEquals(LotteryMainActivity.class.getName(), wheel.getComponent().getClassName());
		// The wheel is opened with `should_get_lottery_bmp` set to 1.
		assertEquals(1, wheel.getIntExtra("should_get_lottery_bmp", 0));

		main.findViewById(R.id.right_titlebar_iv).performClick();
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals(GameTextActivity.class.getName(), text.getComponent().getClassName());
		GameTextActivity textScreen = Robolectric.buildActivity(GameTextActivity.class, text).setup().get();
		// The shown text must equal `games_text` from the backend's `gameCentre` data, so the
		// backend's data is the expected value.
		assertEquals(backend.data("gameCentre").get("games_text").getAsString(),
				((TextView) textScreen.findViewById(R.id.game_text_tv)).getText().toString());
	}

	@Test
	public void guestIsSentToLoginBeforeTheDiceGame() throws Exception {
		// With no user, the dice game's row must start Login instead of the game.
		logout();
		GameActivity main = Robolectric.buildActivity(GameActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.game_list);
		waitFor(() -> list.getAdapter().getCount() >= 4);
		list.performItemClick(null, rowOf(list, "中秋博饼"), 0);
		assertEquals(Login.class.getName(), nextStarted(main));
		assertNotNull(list);
	}
}
