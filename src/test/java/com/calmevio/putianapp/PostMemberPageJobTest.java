package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calmevio.putianapp.activity.showputian.ShowPutianPersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older member page (member_id as the older reply rows send it) lists that member's posts. */
public class PostMemberPageJobTest extends BackendTestBase {

	@Test
	public void memberPageListsTheMembersPostsNewestFirst() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPutianPersonalCenterActivity.class);
		intent.putExtra("member_id", 1);
		ShowPutianPersonalCenterActivity page = Robolectric.buildActivity(ShowPutianPersonalCenterActivity.class, intent).setup().get();
		final ListView posts = (ListView) page.findViewById(R.id.showputian_lv);
		waitFor(() -> PostFeedJobTest.rows(posts) == 2);
		assertEquals(102, PostFeedJobTest.row(posts, 0).getId());
		assertEquals(105, PostFeedJobTest.row(posts, 1).getId());
	}

	@Test
	public void aSecondFooterTapWhileThePageLoadsSkipsNoPage() throws Throwable {
		// 28 newer posts of member 1 (ids 2000 to 2027, newest first) before the 2 seeded ones: three pages
		for (int i = 0; i < 28; i++) {
			com.google.gson.JsonObject p = backend.list("memberPosts").get(0).getAsJsonObject().deepCopy();
			p.addProperty("post_id", 2000 + i);
			p.addProperty("member_id", 1);
			p.addProperty("create_time", "2027-01-01 10:" + (59 - i));
			backend.list("memberPosts").add(p);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPutianPersonalCenterActivity.class);
		intent.putExtra("member_id", 1);
		ShowPutianPersonalCenterActivity page = Robolectric.buildActivity(ShowPutianPersonalCenterActivity.class, intent).setup().get();
		final ListView posts = (ListView) page.findViewById(R.id.showputian_lv);
		waitFor(() -> PostFeedJobTest.rows(posts) == 10);
		// the next page's request waits behind other work, as on a slow network, while the footer is tapped again
		final View footer = posts.getAdapter().getView(posts.getAdapter().getCount() - 1, null, posts).findViewById(R.id.list_footer);
		whileTasksWait(() -> {
			footer.performClick();
			footer.performClick();
		});
		assertEquals(20, PostFeedJobTest.rows(posts));
		for (int i = 0; i < 20; i++) {
			assertEquals(2000 + i, PostFeedJobTest.row(posts, i).getId());
		}
	}
}
