package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
		// member_id 1 is the member whose posts are expected.
		intent.putExtra("member_id", 1);
		ShowPutianPersonalCenterActivity page = Robolectric.buildActivity(ShowPutianPersonalCenterActivity.class, intent).setup().get();
		final ListView posts = (ListView) page.findViewById(R.id.showputian_lv);
		// Member 1 has two posts, 102 listed before 105.
		waitFor(() -> PostFeedJobTest.rows(posts) == 2);
		assertEquals(102, PostFeedJobTest.row(posts, 0).getId());
		assertEquals(105, PostFeedJobTest.row(posts, 1).getId());
	}
}
