/*
 * Opens a topic's feed through AppUtils.jumpToModule with module 21, id 5 and name 美食. The started
 * ShowPutianZhuantiActivity lists posts 102 then 104 and shows the text 莆田美食地图. A topic with
 * group_id 99 instead puts its LoadDataLayout into the EMPTY state.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.calmevio.putianapp.activity.showputian2.ShowPutianZhuantiActivity;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A topic's feed, opened by a topic link (module 21) from the main screen. */
public class PostTopicJobTest extends BackendTestBase {

	@Test
	public void topicShowsItsPostsNewestFirstUnderItsName() throws Exception {
		com.calmevio.putianapp.ui.MainActivity main = Robolectric.buildActivity(com.calmevio.putianapp.ui.MainActivity.class).setup().get();
		// jumpToModule only starts the screen; the test builds it from the captured intent.
		com.calmevio.putianapp.util.AppUtils.jumpToModule(main, 21, 5, "", "美食", "", "", false);
		Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPutianZhuantiActivity.class.getName(), intent.getComponent().getClassName());
		final ShowPutianZhuantiActivity topic = Robolectric.buildActivity(ShowPutianZhuantiActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) topic.findViewById(R.id.show_zhuanti_pulltorefreshlistview)).getRefreshableView();
		// The rows load asynchronously, so the test waits for exactly two posts before checking
		// their order.
		waitFor(() -> PostFeedJobTest.rows(list) == 2);
		ShowPutianMainBO first = PostFeedJobTest.row(list, 0);
		assertEquals(102, first.getId());
		assertEquals(104, PostFeedJobTest.row(list, 1).getId());
		waitFor(() -> viewWithText(topic.getWindow().getDecorView(), "莆田美食地图") != null);
	}

	@Test
	public void unknownTopicShowsTheEmptyState() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPutianZhuantiActivity.class);
		intent.putExtra("group_id", 99);
		// The empty state is set asynchronously, so the status is awaited, not read once.
		final ShowPutianZhuantiActivity topic = Robolectric.buildActivity(ShowPutianZhuantiActivity.class, intent).setup().get();
		final com.caltezo.widget.loadDataLayout.LoadDataLayout state = (com.caltezo.widget.loadDataLayout.LoadDataLayout) topic.findViewById(R.id.loadDataView);
		waitFor(() -> state.getStatus() == com.caltezo.widget.loadDataLayout.LoadDataLayout.EMPTY);
	}
}
