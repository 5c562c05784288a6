/*
 * Drives the main screen's index feed under Robolectric against the test backend. A logged-in user
 * likes, unfollows and shares one video row. A like made while logged out is refused and opens the
 * login screen. A direct play call raises a post's play count. remember stores a user so
 * MainActivity can sign in on start, openFeed waits for the first page and returns the inner list,
 * and rowView binds a fresh row so each click meets the current model.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Like, follow and share from a row of the index tab's feed. */
public class PostFeedRowJobTest extends BackendTestBase {

	/**
	 * Stores user 1 with its name and password in the token store so the next MainActivity signs
	 * in from them; the session key appears only once that login finishes, so callers wait on it.
	 */
	static void remember(String userName, String password) {
		Application app = RuntimeEnvironment.getApplication();
		UserBO user = new UserBO();
		user.setUserId(1);
		user.setUserName(userName);
		TencentTokenStore.saveUser(app, user, true);
		TencentTokenStore.saveUserName(app, userName);
		TencentTokenStore.savePassword(app, password);
	}

	/** The row the feed draws for its post at index (a fresh view, bound as the list binds it). */
	static View rowView(ListView list, int index) {
		// Only ShowPutianMainBO items are counted, so headers or other entries don't shift the
		// index; with one header at adapter position 0, index 2 maps to adapter position 3.
		int seen = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The post-increment compares before counting up, so the first post matches index 0.
			if (list.getAdapter().getItem(i) instanceof ShowPutianMainBO && seen++ == index) {
				// A null convertView makes the adapter build a new row from the current model, so
				// a row fetched after a state change shows that change.
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Null when the feed holds fewer than index + 1 posts.
		return null;
	}

	private ListView openFeed(MainActivity main) throws Exception {
		// The rows arrive asynchronously; a seeded title anywhere in the window shows the first
		// page is bound.
		waitFor(() -> viewWithText(main.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		return ((PullToRefreshListView) main.findViewById(R.id.show_main_pulltorefreshlistview)).getRefreshableView();
	}

	@Test
	public void loggedInUserLikesUnfollowsAndSharesAVideoRow() throws Exception {
		// the follow of the video's author as the member part's seed keeps it
		final com.google.gson.JsonElement follow = backend.list("subscriptions").remove(0);
		// The same JsonElement instance is kept in follow, so the later contains check tests that
		// this exact record left the list.
		backend.list("memberSubscribes").add(follow);
		remember("13800000001", "123456");
		// Only create runs here, so the sign-in can finish before start and the feed's first
		// request.
		org.robolectric.android.controller.ActivityController<MainActivity> starting = Robolectric.buildActivity(MainActivity.class).create();
		// the feed asks for its rows once it is shown, and its follow marks need the start's login in by then
		waitFor(() -> App.currentUser.getSessionKey() != null);
		final MainActivity main = starting.start().postCreate(null).resume().visible().topActivityResumed(true).get();
		ListView list = openFeed(main);
		// The third post is the seeded video 103, which the user already follows.
		final ShowPutianMainBO video = PostFeedJobTest.row(list, 2);
		assertEquals(103, video.getId());
		assertEquals(1, video.is_subscribe);

		// The like is confirmed three ways: the row flag, a count of 1, and user id 1 as the
		// backend post's first supporter.
		rowView(list, 2).findViewById(R.id.video_type7_zan_layout).performClick();
		waitFor(() -> video.is_support == 1);
		assertEquals(1, video.supportCount);
		assertEquals(1, backend.list("posts").get(2).getAsJsonObject().getAsJsonArray("supporters").get(0).getAsInt());

		// Tapping follow on a followed row unfollows, and the backend drops the record.
		rowView(list, 2).findViewById(R.id.video_type7_attent_layout).performClick();
		waitFor(() -> video.is_subscribe == 0);
		assertFalse(backend.list("memberSubscribes").contains(follow));

		rowView(list, 2).findViewById(R.id.video_type7_share_layout).performClick();
		// Share opens a popup, and its friend option starts ShareActivity carrying the post title
		// and share_type "5".
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_weixinFriend).performClick();
		android.content.Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("南少林的早晨", share.getStringExtra("mShareTitle"));
		assertEquals("5", share.getStringExtra("share_type"));
	}

	@Test
	public void likeWithoutLoginIsRefusedAndOpensLogin() throws Exception {
		// Nothing is remembered here, so there is no session when the feed loads.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		rowView(list, 2).findViewById(R.id.video_type7_zan_layout).performClick();
		waitFor(() -> Login.class.getName().equals(nextStarted(main)));
		// The refused like leaves the backend supporters empty and the row flag at 0.
		assertEquals(0, backend.list("posts").get(2).getAsJsonObject().getAsJsonArray("supporters").size());
		assertEquals(0, PostFeedJobTest.row(list, 2).is_support);
	}

	@Test
	public void aStartedVideoCountsOnePlay() throws Exception {
		// Calls the helper directly for 501 and waits for the third backend post's play_num to
		// reach 31.
		com.calmevio.putianapp.util.ApiHelper.postVideoPlay(501);
		waitFor(() -> backend.list("posts").get(2).getAsJsonObject().get("play_num").getAsInt() == 31);
	}
}
