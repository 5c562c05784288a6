package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.calmevio.putianapp.activity.DiscountCollectTab;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.StoreCollectTab;
import com.calmevio.putianapp.activity.TabCollect;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The favourite coupons and stores tabs of TabCollect. */
public class DealCollectJobTest extends BackendTestBase {

	@Test
	public void favouritesShowTheUsersCouponsAndStores() throws Exception {
		DealDetailJobTest.login();
		TabCollect screen = Robolectric.buildActivity(TabCollect.class).setup().get();
		// TabCollect opens on the coupons tab.
		assertEquals("tab优惠", screen.getTabHost().getCurrentTabTag());
		// the tabs' pages, as TabCollect starts them
		final Activity coupons = Robolectric.buildActivity(DiscountCollectTab.class).setup().get();
		final ListView couponList = (ListView) coupons.findViewById(R.id.listview);
		// A count alone is not enough here: the first item must also be non-null before it is cast
		// below.
		waitFor(() -> couponList.getAdapter().getCount() >= 1 && couponList.getAdapter().getItem(0) != null);
		assertEquals("卤面馆10元代金券", ((DiscountBO) couponList.getAdapter().getItem(0)).getTitle());
		// Clicking the favourite coupon opens its DiscountInfo page.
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
	public void favouritesNeedALogin() throws Exception {
		// The user is logged out: the tab has to start Login by itself, without any click.
		App.currentUser = new UserBO();
		App.sessionKey = "";
		DiscountCollectTab screen = Robolectric.buildActivity(DiscountCollectTab.class).setup().get();
		// peekNextStartedActivity leaves the intent in place, so nextStarted still finds it after
		// the wait.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(com.calmevio.putianapp.activity.Login.class.getName(), nextStarted(screen));
	}
}
