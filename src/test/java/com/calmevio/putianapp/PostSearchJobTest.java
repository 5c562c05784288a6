/*
 * Searches from the main screen against the test backend. The search box opens SearchActivity,
 * where 南少林 finds post 103 and is kept in SearchHistoryStore. The index search icon opens
 * ShowPutianSearchActivity, where 卤面 finds post 104. Each test builds the screen from the captured
 * intent and waits for exactly one result.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calmevio.putianapp.activity.SearchActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSearchActivity;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.history.SearchHistoryStore;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search from the index tab's search box: the video tab's results for a keyword, and the kept history. */
public class PostSearchJobTest extends BackendTestBase {

	@Test
	public void keywordFindsTheVideoAndIsKeptInTheHistory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.search_tv).performClick();
		// The search box only starts the search screen; the test builds that screen from the
		// captured intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.search_et)).setText("南少林");
		// Results arrive asynchronously, so the test waits for the single row before reading it.
		search.findViewById(R.id.search_iv).performClick();
		final ListView results = (ListView) search.findViewById(R.id.show_search_listview);
		waitFor(() -> PostFeedJobTest.rows(results) == 1);
		assertEquals(103, PostFeedJobTest.row(results, 0).getId());
		// The submitted keyword must be stored in the history.
		assertTrue(SearchHistoryStore.getInstance(search).getAll().contains("南少林"));
	}

	@Test
	public void indexSearchIconSearchesAllPostsByKeyword() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.showputian_titlebar_image_serarch).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPutianSearchActivity.class.getName(), intent.getComponent().getClassName());

		ShowPutianSearchActivity search = Robolectric.buildActivity(ShowPutianSearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.show_search_title_edit)).setText("卤面");
		// Same flow from the index icon, with a keyword that matches only post 104.
		search.findViewById(R.id.show_search_image_search).performClick();
		final ListView results = (ListView) search.findViewById(R.id.show_search_listview);
		waitFor(() -> PostFeedJobTest.rows(results) == 1);
		assertEquals(104, PostFeedJobTest.row(results, 0).getId());
	}
}
