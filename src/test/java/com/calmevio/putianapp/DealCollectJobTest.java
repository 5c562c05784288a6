/*
 * Checks the favourites screens of TabCollect against the backend that BackendTestBase starts for
 * each test. Each tab page is built as its own activity with Robolectric. The test then idles the
 * main looper through waitFor until the list's adapter reports the expected rows, and taps rows to
 * see which screen starts. The first two tests log in first and read the seeded favourite coupon
 * and store; the paging test adds 25 favourite coupons so that a fling past the first page can be
 * counted. The last test sets an empty session key and expects the Login screen.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calmevio.putianapp.activity.DiscountCollectTab;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.StoreCollectTab;
import com.calmevio.putianapp.activity.TabCollect;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The favourite coupons and stores tabs of TabCollect. */
public class DealCollectJobTest extends BackendTestBase {

	@Test
	public void favouritesShowTheUsersCouponsAndStores() throws Exception {
		DealDetailJobTest.login();
		TabCollect screen = Robolectric.buildActivity(TabCollect.class).setup().get();
		// The screen opens on its coupon tab; its tag is what is compared here.
		assertEquals("tab优惠", screen.getTabHost().getCurrentTabTag());
		// the tabs' pages, as TabCollect starts them
		final Activity coupons = Robolectric.buildActivity(DiscountCollectTab.class).setup().get();
		final ListView couponList = (ListView) coupons.findViewById(R.id.listview);
		// The count alone is not enough: row 0 must also hold an item before it is cast to
		// DiscountBO below.
		waitFor(() -> couponList.getAdapter().getCount() >= 1 && couponList.getAdapter().getItem(0) != null);
		assertEquals("卤面馆10元代金券", ((DiscountBO) couponList.getAdapter().getItem(0)).getTitle());
		couponList.performItemClick(couponList.getChildAt(0), 0, 0);
		assertEquals(DiscountInfo.class.getName(), nextStarted(coupons));

		final Activity stores = Robolectric.buildActivity(StoreCollectTab.class).setup().get();
		final ListView storeList = (ListView) stores.findViewById(R.id.listview);
		waitFor(() -> storeList.getAdapter().getCount() >= 1 && storeList.getAdapter().getItem(0) != null);
		assertEquals("荔枝咖啡", ((StoreBO) storeList.getAdapter().getItem(0)).getStoreName());
		storeList.performItemClick(storeList.getChildAt(0), 0, 0);
		assertEquals(TabStore.class.getName(), nextStarted(stores));
	}

	@Test
	public void aFlingAtTheEndOfTheCouponsLoadsTheNextPageOnce() throws Exception {
		DealDetailJobTest.login();
		// Each pass copies the first seeded deal as id 1000+i with title 收藏券i and adds a matching
		// favourite for user 1, so ids 1001 to 1025 become favourites.
		for (int i = 1; i <= 25; i++) {
			JsonObject deal = backend.list("deals").get(0).getAsJsonObject().deepCopy();
			deal.addProperty("id", 1000 + i);
			deal.addProperty("title", "收藏券" + i);
			backend.list("deals").add(deal);
			JsonObject favourite = new JsonObject();
			favourite.addProperty("userId", 1);
			favourite.addProperty("favType", 1);
			favourite.addProperty("relationId", 1000 + i);
			backend.list("favourites").add(favourite);
		}
		DiscountCollectTab coupons = Robolectric.buildActivity(DiscountCollectTab.class).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.listview);
		// 11 rows are one page of 10 coupons plus the footer row; the favourites now number more
		// than 20, so further pages exist.
		waitFor(() -> list.getAdapter().getCount() == 11);
		// at the end of the first page the user flings on, and the list reports a touch scroll, a fling and a rest
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long down = SystemClock.uptimeMillis();
		// The finger goes down at y=300 and moves up 20 px at a time to y=100, reaching y=100
		// after (300-100)/2 = 100 ms and lifting at 110 ms: 200 px in about a tenth of a second,
		// fast enough to fling.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 100; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + (300 - y) / 2, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 100, 100, 0));
		// One second of simulated time lets the fling run out, so the list reports it has come to
		// rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() > 11);
		// every page it asked for has come in
		CountDownLatch loaded = new CountDownLatch(1);
		// The latch runs only after every AsyncTask queued before it, so a second page request
		// from the same fling would also have finished by now.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// 21 is two pages of 10 plus the footer; a page loaded twice would give 31.
		assertEquals(21, list.getAdapter().getCount());
		// Newest first: page one holds 收藏券25 down to 收藏券16, so row i=10 is 收藏券15 and row 19 is
		// 收藏券6.
		for (int i = 10; i < 20; i++) {
			assertEquals("收藏券" + (25 - i), ((DiscountBO) list.getAdapter().getItem(i)).getTitle());
		}
	}

	@Test
	public void favouritesNeedALogin() throws Exception {
		// A user object exists, but its session key is empty.
		App.currentUser = new UserBO();
		App.sessionKey = "";
		DiscountCollectTab screen = Robolectric.buildActivity(DiscountCollectTab.class).setup().get();
		// Polls until the screen has started some activity, which is then checked to be Login.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(com.calmevio.putianapp.activity.Login.class.getName(), nextStarted(screen));
	}
}
