/*
 * Drives the app's start path in Robolectric: the splash screen, the guide shown on a first run
 * and skipped once a guide state is stored, the main screen's bottom tabs, and the double back
 * press that closes it. Each test builds its own activities and moves the main looper's clock by
 * hand with idle or idleFor. Posted and delayed work, such as the splash hand-off, therefore runs
 * only when a test advances time.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.SplashActivity;
import com.calmevio.putianapp.activity.ViewPagerGuideActivity;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.util.TencentTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Splash, first-run guide, the main screen's tabs, and leaving with back twice. */
public class StartJobTest extends BackendTestBase {

	@Test
	public void firstRunShowsTheGuideWhoseButtonOpensTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the main looper's clock on two seconds, so the splash's posted work due by then
		// runs before the next started activity is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ViewPagerGuideActivity.class.getName(), nextStarted(splash));

		ViewPagerGuideActivity guide = Robolectric.buildActivity(ViewPagerGuideActivity.class).setup().get();
		guide.findViewById(R.id.startBtn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(guide));
		// Pressing the guide's start button stores guide state 1. The later-runs test stores this
		// same value directly so that the splash skips the guide.
		assertEquals(1, TencentTokenStore.getGuideState(guide));
	}

	@Test
	public void appTalksToTheServerItsSettingNames() {
		// The base URL configured in the test base must equal the api_base_url string resource
		// that the app is built with.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_base_url), configuredBaseUrl);
	}

	@Test
	public void laterRunsGoStraightToTheMainScreen() {
		TencentTokenStore.setGuideShown(RuntimeEnvironment.getApplication(), 1);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), nextStarted(splash));
	}

	@Test
	public void mainScreenOpensEachTabAndAsksForLoginBeforeMessages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The nav fragment lives in the fag_nav container, and the home tab must already be added
		// right after setup, before any click.
		NavFragment nav = (NavFragment) main.getSupportFragmentManager().findFragmentById(R.id.fag_nav);
		assertTrue(nav.getHomeFragment().isAdded());

		main.findViewById(R.id.nav_item_zhipt).performClick();
		// idle() runs the work the click posted, so that isAdded and getCurrentIndex see the
		// switch. Each tab click below repeats this step.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, nav.getCurrentIndex());
		assertTrue(nav.getZhiPTFragment().isAdded());

		main.findViewById(R.id.nav_item_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, nav.getCurrentIndex());
		assertNotNull(nav.getMeFragment());

		main.findViewById(R.id.nav_item_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no login, the messages tab starts Login instead of switching, so the index stays at
		// 3, the me tab chosen just before.
		assertEquals(Login.class.getName(), nextStarted(main));
		assertEquals(3, nav.getCurrentIndex());
	}

	@Test
	public void backTwiceLeavesTheAppButNotWithAPauseBetween() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second press comes after three seconds of looper time and does not finish the
		// activity, so it counts as a new first press. The third press, with no time between,
		// finishes it.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onBackPressed();
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
