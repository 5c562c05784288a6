/*
 * Checks the coin charts against the test backend: the filtered list and its area filter, a
 * group's list, and a chart's detail page, where buying takes coins and only the first vote
 * counts. Each step waits on `waitFor` because replies reach the views only through the main
 * looper.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.fragment.CoinChartsFragment;
import com.calmevio.putianapp.model.CoinChartsBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The coin charts, by filters or by group, and a chart's page: buying with coins and voting. */
public class DealChartsJobTest extends BackendTestBase {

	@Test
	public void chartsListByAttentionOpensAChart() throws Exception {
		// Built with an empty intent, the screen fills `discont_lv` rather than the group list
		// used by the next test.
		CoinChartsFragment screen = Robolectric.buildActivity(CoinChartsFragment.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		// The adapter stays null until the first reply has been handled, so both the null check
		// and the row count are waited on.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertEquals("莆田卤面馆", ((CoinChartsBO) list.getAdapter().getItem(0)).store_name);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(CoinChartsInfo.class.getName(), open.getComponent().getClassName());
		// The first row is expected to open chart 1 through the `coincharts_id` extra.
		assertEquals(1, open.getIntExtra("coincharts_id", 0));

		// the area filter (the charts' own areas)
		screen.findViewById(R.id.area_layout).performClick();
		// The area list sits in the popup window opened by the click, not in the activity's own
		// views.
		final ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		waitFor(() -> areas.getAdapter().getCount() == 2);
		areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0); // 城厢区
		// Picking the first area reloads the list, which the backend answers with two charts, the
		// first now "荔枝咖啡".
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("荔枝咖啡", ((CoinChartsBO) list.getAdapter().getItem(0)).store_name);
	}

	@Test
	public void chartGroupListsItsCharts() throws Exception {
		// With `isNewCharts` set to 1 and a `group_id`, the charts are expected in
		// `discont_lv_new` instead.
		CoinChartsFragment screen = Robolectric.buildActivity(CoinChartsFragment.class,
				new Intent().putExtra("isNewCharts", 1).putExtra("group_id", 1)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv_new);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertEquals("荔枝咖啡", ((CoinChartsBO) list.getAdapter().getItem(0)).store_name);
	}

	@Test
	public void chartIsBoughtWithCoinsAndVotedOnce() throws Exception {
		DealDetailJobTest.login();
		final OnlineStoreCoinChartsDetailActivity screen = DealDetailJobTest.open(OnlineStoreCoinChartsDetailActivity.class, "coincharts_id", 1);
		// Waiting for "好评 40" ensures the detail has loaded before the join button is tapped.
		waitFor(() -> DealDetailJobTest.text(screen, R.id.detail_good_btn).equals("好评 40"));
		screen.findViewById(R.id.detail_join_btn).performClick();
		waitFor(() -> "抢购成功".equals(DealDetailJobTest.toast()));
		// After the purchase the backend's user 1 is expected to hold 90 discount coins.
		assertEquals("90", backend.findUser(1).get("discountCoin").getAsString());
		screen.findViewById(R.id.detail_good_btn).performClick();
		waitFor(() -> DealDetailJobTest.text(screen, R.id.detail_good_btn).equals("好评 41"));
		// A second vote is refused with a message, and the backend's first chart keeps a
		// `bad_support` of 4.
		screen.findViewById(R.id.detail_bad_btn).performClick();
		waitFor(() -> "您已评价过了".equals(DealDetailJobTest.toast()));
		assertEquals(4, backend.list("charts").get(0).getAsJsonObject().get("bad_support").getAsInt());
	}
}
