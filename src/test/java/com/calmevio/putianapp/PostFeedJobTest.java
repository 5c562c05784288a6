/*
 * Checks the post lists from the main screen's index tab, the older post screen and the picture
 * tab. It covers newest-first order, pull to refresh, the footer's next page and the hot sort.
 * `row` and `rows` look only at `ShowPutianMainBO` items, so headers, footers and other adapter
 * items do not shift the indexes the assertions use. `pull` fires the pull-to-refresh listener
 * directly instead of simulating a drag.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calmevio.putianapp.fragment.BlogFragmentActivity;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The index tab's feed, from the main screen: newest first, pull to refresh, the next page. */
public class PostFeedJobTest extends BackendTestBase {

	/**
	 * Returns the index-th post item, skipping other adapter items. For adapter items [header,
	 * postA, postB], `row(list, 1)` gives postB. It returns null when there are no more than
	 * `index` posts.
	 */
	static ShowPutianMainBO row(ListView list, int index) {
		int seen = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// `seen` is incremented only for post items, so it counts posts and not adapter
			// positions.
			if (item instanceof ShowPutianMainBO && seen++ == index) {
				return (ShowPutianMainBO) item;
			}
		}
		return null;
	}

	static int rows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) instanceof ShowPutianMainBO ? 1 : 0;
		}
		return n;
	}

	/**
	 * Each new post is a deep copy of the first stored post with ids 900 upward. Its postTime
	 * drops by 1 per post, so post 0 is the newest, post 1 the next, and so on.
	 */
	private void addPosts(int count, long newestTime) {
		for (int i = 0; i < count; i++) {
			JsonObject p = backend.list("posts").get(0).getAsJsonObject().deepCopy();
			p.addProperty("id", 900 + i);
			p.addProperty("title", "新帖" + i);
			p.addProperty("postTime", newestTime - i);
			backend.list("posts").add(p);
		}
	}

	/** The pull-down's end: the refresh the list's pull-to-refresh view hands to its listener. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView view) throws Exception {
		// The refresh listener is private in `PullToRefreshBase`, so reflection reads it from the
		// view. The cast assumes the list has set one.
		java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("onRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(view)).onRefresh(view);
	}

	@Test
	public void indexTabShowsTheNewestPostsRefreshesAndPages() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> viewWithText(main.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		PullToRefreshListView pullView = (PullToRefreshListView) main.findViewById(R.id.show_main_pulltorefreshlistview);
		final ListView list = pullView.getRefreshableView();
		assertEquals(101, row(list, 0).getId());
		assertEquals(6, rows(list));

		// Twenty-five posts newer than the seeded ones are added, so the refresh's first page of
		// 20 holds only new posts, starting with "新帖0".
		addPosts(25, 1766000000L);
		pull(pullView);
		waitFor(() -> rows(list) == 20);
		assertEquals("新帖0", row(list, 0).title);

		// The footer loads the next page. It brings the remaining 5 new posts and the 6 seeded
		// ones, for 31 rows. Row 25 is then the newest seeded post, 101.
		list.findViewById(R.id.list_footer).performClick();
		waitFor(() -> rows(list) == 31);
		assertEquals(101, row(list, 25).getId());
	}

	@Test
	public void olderPostScreenShowsItsFirstTabsPosts() throws Exception {
		final com.calmevio.putianapp.activity.showputian2.ShowPutianActivity posts =
				Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian2.ShowPutianActivity.class).setup().get();
		waitFor(() -> viewWithText(posts.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
	}

	@Test
	public void pictureTabsHotSortListsTheMostVisitedFirst() throws Exception {
		final BlogFragmentActivity blog = Robolectric.buildActivity(BlogFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BlogFragmentActivity.class).putExtra("item", 1)).setup().get();
		blog.findViewById(R.id.knowledge_tv).performClick();
		final ListView list = (ListView) blog.findViewById(R.id.knowledge_lv);
		final View progress = blog.findViewById(R.id.knowledge_progress_layout);
		// The wait also requires the progress layout to be gone, so the check runs on the finished
		// list and not on one still loading.
		waitFor(() -> rows(list) == 2 && progress.getVisibility() == View.GONE);
		assertEquals(101, row(list, 0).getId());

		// After switching to the hot sort, post 102 is expected first instead of 101, which the
		// newest-first list put on top.
		blog.findViewById(R.id.knowledge_hot_layout).performClick();
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(102, row(list, 0).getId());
	}
}
