/*
 * Checks what MainActivity produces at startup against the backend's seed data: the pop question
 * for a logged-in user, the advert capped per day, and the splash picture stored for the next
 * launch. Expected texts and limits are read from backend.data at run time rather than written
 * into the tests. The dialogs and stored values come from work outside the test thread, so every
 * check polls with waitFor.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.TencentTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The pop question, the advert at most pop_num times a day, and the splash picture for the next start. */
public class StartupPopupsJobTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loggedInUserIsShownThePopQuestion() throws Exception {
		UserBO user = new UserBO();
		user.setUserId(1);
		// A user with id 1 is stored together with a user name and password before the activity is
		// built, because the pop question is expected only for a logged-in user.
		TencentTokenStore.saveUser(app, user, true);
		TencentTokenStore.saveUserName(app, "13800000001");
		TencentTokenStore.savePassword(app, "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		String question = backend.data("popQuestion").get("pop_message").getAsString();
		waitFor(() -> shownDialogWith(question) != null);
	}

	@Test
	public void advertIsShownAtMostPopNumTimesADay() throws Exception {
		String advert = backend.data("pop").get("pop_text").getAsString();
		int popNum = backend.data("pop").get("pop_num").getAsInt();
		// Runs popNum + 1 starts. With pop_num 2, for example, starts 1, 2 and 3 expect 1, 2 and 2
		// advert dialogs, because ShadowDialog keeps every dialog shown during the test and the
		// count stops growing at the cap.
		for (int start = 1; start <= popNum + 1; start++) {
			// The size taken before each start makes the wait need at least one dialog added by
			// this start, not one left over from the previous start.
			final int shownBefore = ShadowDialog.getShownDialogs().size();
			Robolectric.buildActivity(MainActivity.class).setup();
			// the update dialog comes last, so once it shows the advert's turn is over
			waitFor(() -> ShadowDialog.getShownDialogs().size() > shownBefore && shownDialogWith("更新") != null);
			int adverts = 0;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (viewWithText(dialog.getWindow().getDecorView(), advert) != null) {
					adverts++;
				}
			}
			assertEquals(Math.min(start, popNum), adverts);
			// The update dialog is dismissed before the next start builds another MainActivity.
			shownDialogWith("更新").dismiss();
		}
		// After popNum + 1 starts the stored count equals the cap, so the extra start neither
		// showed nor counted an advert.
		assertEquals(popNum, TencentTokenStore.getPopCount(app));
	}

	@Test
	public void splashPictureIsRefreshedForTheNextStart() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// the check keeps the picture's path, then its code
		waitFor(() -> TencentTokenStore.getSplashCode(app) == 3);
		// The stored path must name an existing file once the code has reached 3.
		assertTrue(new File(TencentTokenStore.getSplashImagePath(app)).isFile());
	}

	@Test
	public void advertCountStartsAgainOnANewDay() throws Exception {
		// An old date together with the current pop id and a count already at the cap: the test
		// expects the new day to show the advert again and restart the count at 1.
		TencentTokenStore.savePopDate(app, "2000-01-01");
		TencentTokenStore.savePopId(app, backend.data("pop").get("pop_id").getAsInt());
		TencentTokenStore.savePopCount(app, backend.data("pop").get("pop_num").getAsInt());
		Robolectric.buildActivity(MainActivity.class).setup();
		String advert = backend.data("pop").get("pop_text").getAsString();
		waitFor(() -> shownDialogWith(advert) != null);
		assertEquals(1, TencentTokenStore.getPopCount(app));
	}

	@Test
	public void splashPictureIsKeptWhenTheServerHasNoNewerOne() throws Exception {
		// Storing the code that the refresh test waits for must leave the stored image path empty.
		TencentTokenStore.saveSplashCode(app, 3);
		Robolectric.buildActivity(MainActivity.class).setup();
		// the advert comes after the splash check in the same thread
		waitFor(() -> shownDialogWith(backend.data("pop").get("pop_text").getAsString()) != null);
		assertEquals("", TencentTokenStore.getSplashImagePath(app));
	}
}
