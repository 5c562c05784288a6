/*
 * Drives push notifications through the JPush receiver and a few older home screens against the
 * test backend, then checks which screens start and what the backend records. `tapPost` delivers
 * and opens one notification whose extras carry type 2 and a post id, then drains the main looper
 * so the resulting activity starts. Two tests set `App.homeOpened` first, because it decides
 * whether a tap goes straight to the post or is parked in `App.pushType` until `MainActivity`
 * starts. The banner tests locate rendered ad images by their on-screen offset through the
 * recursive `adAt`. The login tests seed a stored account with `storeUser1` before building
 * `Home`.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.GameActivity;
import com.calmevio.putianapp.activity.Home;
import com.calmevio.putianapp.activity.HomeActivity;
import com.calmevio.putianapp.activity.SplashActivity;
import com.calmevio.putianapp.fragment.RightFragment;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.views.MyImgScroll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Push messages reach JpushReceiver and a tap opens the message's screen; the older tile home shows its banner. */
public class PushJobTest extends BackendTestBase {

	/**
	 * The Robolectric application that the JPush calls and the token store read from and write to.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void tapPost(int postId) {
		// Type 2 with a relation_id is the post-notification payload; for postId 5 this builds
		// {"type":2,"relation_id":5}.
		String extra = "{\"type\":2,\"relation_id\":" + postId + "}";
		int id = cn.jpush.android.api.JPushInterface.deliverNotification(app, "莆田生活", "新帖子", extra);
		cn.jpush.android.api.JPushInterface.openNotification(app, id, "莆田生活", "新帖子", extra);
		// Opening the notification only posts work to the main looper; idling it runs that work so
		// `started` can see the activity launched.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapWhileRunningOpensThePostOverTheMainScreen() {
		// With the home screen marked as open, the tap launches the post screen directly, with the
		// post id in its "data" extra.
		App.homeOpened = true;
		tapPost(5);
		Intent detail = started(ShowPutianDetialActivityNew.class);
		assertEquals(5, detail.getIntExtra("data", 0));
	}

	@Test
	public void tapBeforeTheAppRunsGoesThroughTheSplashAndTheMainScreenRoutesIt() {
		// With no home screen open, the tap goes through the splash screen and only records the
		// push, so the post screen must not start yet.
		App.homeOpened = false;
		tapPost(7);
		assertNotNull(started(SplashActivity.class));
		assertEquals(null, started(ShowPutianDetialActivityNew.class));
		// The pending push type stays in `App.pushType` until `MainActivity` starts and consumes
		// it, which then opens post 7.
		assertEquals(2, App.pushType);
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent detail = started(ShowPutianDetialActivityNew.class);
		assertEquals(7, detail.getIntExtra("data", 0));
	}

	@Test
	public void olderHomeShowsTheServersBannerAndATapIsRoutedAndCounted() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		final GuideGallery gallery = home.findViewById(R.id.image_wall_gallery);
		// The gallery fills only after the backend's ads arrive, so clicking earlier would find no
		// item at position 0.
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
		gallery.performItemClick(gallery, 0, 0);
		assertNotNull(started(GameActivity.class));
		// The click is counted on the backend asynchronously, so the test waits for the first home
		// ad's clicks to reach 1 rather than asserting it at once.
		waitFor(() -> backend.list("homeAds").get(0).getAsJsonObject().get("clicks").getAsInt() == 1);
	}

	@Test
	public void homeBannerOfTwoAdsShowsAnAdOnEachSideOfASwipe() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final MyImgScroll pager = home.findViewById(R.id.myPager);
		// At least two ads are needed so that each side of a swipe has an ad to show.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
		int width = pager.getWidth();
		// The test jumps one page without animation, so the new page lands flush at offset 0 and
		// the following page at offset `width`.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View shown = adAt(pager, pager, 0);
		assertNotNull("the page swiped to is blank", shown);
		View next = adAt(pager, pager, width);
		assertNotNull("the page after it is blank", next);
		// Reference inequality checks that the two pages are separate image views, not one view
		// laid out twice.
		assertTrue(shown != next);
		pager.beginFakeDrag();
		// Dragging right by half a width shifts every page by width/2. For a width of 480, the
		// page shown moves from 0 to 240, and the page before it moves from -480 to -240.
		pager.fakeDragBy(width / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull("the page swiped back to is blank", adAt(pager, pager, -width / 2));
		assertTrue(shown == adAt(pager, pager, width / 2));
		pager.endFakeDrag();
	}

	/** The ad image laid out in the banner at this x from the banner's left edge, or null. */
	private static View adAt(MyImgScroll pager, View view, int x) {
		// Both positions are absolute screen coordinates, so subtracting the pager's x gives the
		// offset from the banner's left edge.
		int[] at = new int[2];
		int[] pagerAt = new int[2];
		view.getLocationOnScreen(at);
		pager.getLocationOnScreen(pagerAt);
		// Only an attached, laid-out ImageView counts as an ad, so empty containers and detached
		// recycled pages at the same x are skipped.
		if (view instanceof ImageView && view.isAttachedToWindow() && view.getWidth() > 0 && at[0] - pagerAt[0] == x) {
			return view;
		}
		// Depth-first search in child order, returning the first match. The loop condition also
		// guards non-groups, so a leaf view ends the search at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = adAt(pager, ((ViewGroup) view).getChildAt(i), x);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void olderHomesMenuOpensTheRightMenuWithTheLoggedInUsersInfo() throws Exception {
		// "123456" is the password the backend accepts for this account, so the home's auto-login
		// succeeds and yields a session key.
		storeUser1("123456");
		App.currentUser = TencentTokenStore.getUser(app);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// The menu tap is made only after auto-login has set a non-empty session key, so the menu
		// opens for the logged-in user.
		waitFor(() -> App.sessionKey != null && !App.sessionKey.isEmpty());
		home.findViewById(R.id.wode).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// `RightFragment` is started as an activity, so its intent is replayed with
		// `buildActivity` to render the menu.
		Intent menu = started(RightFragment.class);
		assertNotNull(menu);
		RightFragment right = Robolectric.buildActivity(RightFragment.class, menu).setup().get();
		final TextView coins = right.findViewById(R.id.tv_userCoin);
		// The coin label fills after a backend request, so the test waits for it. The ranking is
		// then read at once from the same user data.
		waitFor(() -> "120个".equals(coins.getText().toString()));
		assertEquals("第8名", ((TextView) right.findViewById(R.id.tv_userRanking)).getText().toString());
	}

	@Test
	public void olderHomesRefusedAutoLoginLeavesTheUserLoggedOut() throws Exception {
		storeUser1("654321");
		// "654321" is refused, so the error toast appears and the app stays in guest mode.
		Robolectric.buildActivity(Home.class).setup();
		waitFor(() -> "用户名或密码错误".equals(DealDetailJobTest.toast()));
		assertTrue(App.isGuest());
	}

	/** Stores user 1 on the device as the older homes' auto-login reads it, with this password. */
	private void storeUser1(String password) {
		// The user id and the user name are both set because auto-login reads the stored user and
		// the saved name and password together.
		UserBO user = new UserBO();
		user.setUserId(1);
		user.setUserName("13800000001");
		TencentTokenStore.saveUser(app, user, true);
		TencentTokenStore.saveUserName(app, "13800000001");
		TencentTokenStore.savePassword(app, password);
	}
}
