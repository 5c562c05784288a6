/*
 * Tests TabMain's deal lists against the backend. Each list screen is built on its own after
 * locate() has granted the extra permission and given the location manager a fix. Each test waits
 * through waitFor until the adapter reaches a count of deals plus one footer row. The tests cover
 * the tab chosen by the "activity" extra, popularity and newest-first order, the area filter,
 * keyword search with its hot keywords and its empty result, and two paging cases. In the first, a
 * page request made under one sort adds nothing once the sort has changed; in the second, a new
 * search pages again after the last one reached its end.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.fragment.ActivityFragment;
import com.calmevio.putianapp.fragment.AllDiscountFragment;
import com.calmevio.putianapp.fragment.DiscountFragment;
import com.calmevio.putianapp.model.DiscountBO;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** The coupon, group-buy and activity lists of TabMain, with their filters. */
public class DealListJobTest extends BackendTestBase {

	/** The user grants the lists' permissions and the phone knows where it is (荔城区). */
	static void locate() {
		Application app = RuntimeEnvironment.getApplication();
		// The base class grants its own set of permissions; WRITE_CONTACTS is added for the list
		// screens.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(25.4400);
		here.setLongitude(119.0180);
		here.setTime(System.currentTimeMillis());
		// The fix is handed to the shadow location manager as a network-provider location, with
		// its time set to now.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	private static String title(ListView list, int row) {
		return ((DiscountBO) list.getAdapter().getItem(row)).getTitle();
	}

	@Test
	public void tabMainOpensOnTheTabItIsAskedFor() {
		// The extra value 2 selects the tab tagged 活动.
		TabMain tabs = Robolectric.buildActivity(TabMain.class, new Intent().putExtra("activity", 2)).setup().get();
		assertEquals("活动", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void couponTabListsCouponsByPopularityAndOpensOne() throws Exception {
		locate();
		// The keyword extra is put in explicitly as null rather than left out.
		AllDiscountFragment screen = Robolectric.buildActivity(AllDiscountFragment.class,
				new Intent().putExtra("keyword", (String) null)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		waitFor(() -> list.getAdapter().getCount() == 4); // 3 coupons + footer
		assertEquals("卤面馆10元代金券", title(list, 0));
		assertEquals("荔枝咖啡买一送一", title(list, 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(DiscountInfo.class.getName(), nextStarted(screen));
	}

	@Test
	public void areaFilterNarrowsTheCoupons() throws Exception {
		locate();
		AllDiscountFragment screen = Robolectric.buildActivity(AllDiscountFragment.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		waitFor(() -> list.getAdapter().getCount() == 4);
		screen.findViewById(R.id.area_layout).performClick();
		// Tapping the area bar opens a popup window; its content holds the area list on the left
		// and the sub-area list on the right.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ListView areas = (ListView) popup.findViewById(R.id.left_listview);
		final ListView subAreas = (ListView) popup.findViewById(R.id.right_listview);
		// The area list fills from a request, so the test waits for its two entries.
		waitFor(() -> areas.getAdapter().getCount() == 2);
		areas.performItemClick(areas.getChildAt(0), 0, 0); // 城厢区
		// Tapping the first area fills the right list with its two sub-areas at once.
		assertEquals(2, subAreas.getAdapter().getCount());
		subAreas.performItemClick(subAreas.getChildAt(1), 1, 1); // 凤山寺
		// Two rows: the one coupon in that sub-area plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("素菜馆满100减20", title(list, 0));
		assertEquals("凤山寺", ((TextView) screen.findViewById(R.id.area)).getText().toString());
	}

	@Test
	public void activityTabListsActivitiesAndSearchesByKeyword() throws Exception {
		locate();
		final ActivityFragment screen = Robolectric.buildActivity(ActivityFragment.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("素斋品鉴会", title(list, 0)); // newest first
		// search: the hot keywords of the activities, then one of them
		screen.findViewById(R.id.search_iv).performClick();
		final GridView hot = (GridView) screen.findViewById(R.id.gridview);
		waitFor(() -> hot.getAdapter().getCount() == 2);
		// A view for grid position 1 is built and clicked, picking the second hot keyword.
		hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1);
		// The keyword leaves one activity plus the footer row.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("素斋品鉴会", title(list, 0));
		((EditText) screen.findViewById(R.id.search_et)).setText("火锅");
		screen.findViewById(R.id.search_iv).performClick();
		// No activity matches 火锅, so the screen shows its no-data layout instead of rows.
		waitFor(() -> screen.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void homeCouponListSortsNewestFirst() throws Exception {
		locate();
		DiscountFragment screen = Robolectric.buildActivity(DiscountFragment.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		waitFor(() -> list.getAdapter().getCount() == 4);
		screen.findViewById(R.id.default_layout).performClick();
		final ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		// Position 3 of the sort popup's list is chosen.
		sorts.performItemClick(sorts.getAdapter().getView(3, null, sorts), 3, 3); // 按最新发布
		waitFor(() -> "素菜馆满100减20".equals(title(list, 0)));
	}

	/** Eleven more activities, 夜跑0 to 夜跑10: the newest is 夜跑10, the most popular 夜跑0. */
	private void elevenRuns() {
		// The seeded deal at index 5 is the template for every copy.
		JsonObject seeded = backend.list("deals").get(5).getAsJsonObject();
		for (int i = 0; i <= 10; i++) {
			JsonObject run = seeded.deepCopy();
			// Ids 201 to 211 and personNum from 100 down to 90 make 夜跑10 the newest and 夜跑0 the
			// most popular.
			run.addProperty("id", 201 + i);
			run.addProperty("title", "夜跑" + i);
			run.addProperty("personNum", 100 - i);
			backend.list("deals").add(run);
		}
	}

	private static View footer(ListView list) {
		// The footer is the adapter's last row; a fresh view is built for it so its click target
		// can be reached.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void aPageStillLoadingWhenTheSortChangesAddsNothingToTheNewList() throws Throwable {
		locate();
		elevenRuns();
		final ActivityFragment screen = Robolectric.buildActivity(ActivityFragment.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		// A first page of 10 activities plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 10 + 1);
		assertEquals("夜跑10", title(list, 0));
		// the next page's reply is slow: the app's background tasks wait behind this one
		whileTasksWait(() -> {
			// The footer asks for page 2 under the newest-first sort, and the sort then switches
			// to popularity, all while the held task keeps the app's background tasks waiting.
			footer(list).findViewById(R.id.list_footer).performClick();
			screen.findViewById(R.id.renqi_layout).performClick(); // most popular
			waitFor(() -> "夜跑0".equals(title(list, 0)));
		});
		// Once every task has finished, only the popularity list's first page and footer remain;
		// had the old sort's page 2 been appended, the count would be above 11.
		assertEquals(10 + 1, list.getAdapter().getCount());
	}

	@Test
	public void aNewSearchLoadsFurtherPagesAfterTheLastSearchReachedItsEnd() throws Exception {
		locate();
		elevenRuns();
		final ActivityFragment screen = Robolectric.buildActivity(ActivityFragment.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		waitFor(() -> list.getAdapter().getCount() == 10 + 1);
		screen.findViewById(R.id.search_iv).performClick();
		EditText search = (EditText) screen.findViewById(R.id.search_et);
		search.setText("咖啡");
		screen.findViewById(R.id.search_iv).performClick();
		// 咖啡 matches a single activity: one row plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		final TextView footerText = (TextView) footer(list).findViewById(R.id.listview_foot_more_tv);
		footer(list).findViewById(R.id.list_footer).performClick();
		// Asking past the only page turns the footer text to 没有更多了, which marks the search as
		// ended.
		waitFor(() -> "没有更多了".equals(footerText.getText().toString()));
		search.setText("夜跑");
		screen.findViewById(R.id.search_iv).performClick();
		// The new search starts again from page one, with 10 runs plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 10 + 1);
		footer(list).findViewById(R.id.list_footer).performClick();
		// A footer tap now loads page 2, adding the one remaining run: 11 runs and the footer make
		// 12 rows.
		waitFor(() -> list.getAdapter().getCount() == 11 + 1);
		// Row 10 is the last of the 11 runs in newest-first order, the oldest, 夜跑0.
		assertEquals("夜跑0", title(list, 10));
	}
}
