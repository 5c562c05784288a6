/*
 * Runs the online store's two tabs and its two search screens against the test backend. The `item`
 * extra picks the tab: 1 fills the coupon list `discont_lv`, and 0 fills the pull-to-refresh
 * activities list. Opening a row is checked from the intent it starts, and the coupon page is then
 * built from that intent to confirm it loads the same coupon. The coupon search takes its keyword
 * from the intent, while the activities search takes it from its edit field and search button.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesSearchActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponSearchActivity;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.PromotionBO;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The online store's activities and coupon tabs and their search screens. */
public class DealOnlineStoreJobTest extends BackendTestBase {

	@Test
	public void couponTabListsCouponsAndOpensTheNewCouponPage() throws Exception {
		// `DealListJobTest.locate()` runs before the store screen is built.
		DealListJobTest.locate();
		OnlineStoreActivity screen = Robolectric.buildActivity(OnlineStoreActivity.class, new Intent().putExtra("item", 1)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		// The four coupons the backend lists arrive asynchronously, so the count is waited on, not
		// read right away.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("卤面馆10元代金券", ((DiscountBO) list.getAdapter().getItem(0)).getTitle());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(OnlineStoreCouponDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail page gets the very intent the list started, so the test shows that the extras
		// chosen by the row are enough to load that coupon.
		final OnlineStoreCouponDetailActivity page = Robolectric.buildActivity(OnlineStoreCouponDetailActivity.class, open).setup().get();
		waitFor(() -> DealDetailJobTest.text(page, R.id.detail_title_tv).equals("卤面馆10元代金券"));
	}

	@Test
	public void activitiesTabListsPromotionsAndOpensTheStore() throws Exception {
		OnlineStoreActivity screen = Robolectric.buildActivity(OnlineStoreActivity.class, new Intent().putExtra("item", 0)).setup().get();
		// The pull-to-refresh widget wraps a plain ListView, and its adapter and item clicks
		// belong to that inner view.
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.onlinestore_activities_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		// Position 1 is the row expected to open the store with `store_id` 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(OnlineStoreActivitiesDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("store_id", 0));
	}

	@Test
	public void searchScreensFindByKeyword() throws Exception {
		// Given a keyword extra, this screen searches as soon as it starts, with no tap needed.
		final OnlineStoreCouponSearchActivity coupons = Robolectric.buildActivity(OnlineStoreCouponSearchActivity.class,
				new Intent().putExtra("keyword", "咖啡")).setup().get();
		final ListView couponList = (ListView) coupons.findViewById(R.id.discont_lv);
		waitFor(() -> couponList.getAdapter().getCount() == 2);
		assertEquals("荔枝咖啡买一送一", ((DiscountBO) couponList.getAdapter().getItem(0)).getTitle());

		OnlineStoreActivitiesSearchActivity promotions = Robolectric.buildActivity(OnlineStoreActivitiesSearchActivity.class).setup().get();
		final ListView promotionList = (ListView) promotions.findViewById(R.id.onlineStore_activities_search_listview);
		// the user types a keyword and searches
		((android.widget.EditText) promotions.findViewById(R.id.onlineStore_activities_search_title_edit)).setText("咖啡");
		promotions.findViewById(R.id.onlineStore_activities_search_text_search).performClick();
		// The wait is on the first row being a `PromotionBO`, not only on rows being present,
		// before `store_id` is read from it.
		waitFor(() -> promotionList.getAdapter() != null && promotionList.getAdapter().getCount() >= 1
				&& promotionList.getAdapter().getItem(0) instanceof PromotionBO);
		assertEquals(2, ((PromotionBO) promotionList.getAdapter().getItem(0)).store_id);
	}
}
