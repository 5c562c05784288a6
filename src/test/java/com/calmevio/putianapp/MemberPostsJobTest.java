/*
 * Covers the member's own posts, questions, favourites and videos screens, which show their lists
 * in ViewPager pages. Each test seeds feed posts through feedPost, opens a screen, and finds a
 * page's list by asking the pager's adapter for the fragment at an index. Deleting starts with the
 * screen's delete icon. deleteAll then clicks select-all and delete in the page and answers the
 * confirm dialog, and the test waits for the backend lists to shrink. The before method empties
 * the feed's and the Q&A's lists, so only the posts each test seeds are present.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calmevio.putianapp.activity.TabCollect;
import com.calmevio.putianapp.activity.TabMyCollectionTieZi;
import com.calmevio.putianapp.activity.TabMyReplyNew;
import com.calmevio.putianapp.activity.TabMyTieZiNew;
import com.calmevio.putianapp.activity.TabReplyMeNew;
import com.calmevio.putianapp.activity.TabMyReply;
import com.calmevio.putianapp.activity.TabMyTieZi;
import com.calmevio.putianapp.activity.TabReplyMe;
import com.calmevio.putianapp.activity.TabTieZi;
import com.calmevio.putianapp.activity.TabTieZiNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew;
import com.calmevio.putianapp.ui.user.MyCollectActivity;
import com.calmevio.putianapp.ui.user.MyTieziActivity;
import com.calmevio.putianapp.ui.user.MyVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My posts and questions, favourites, my videos. */
public class MemberPostsJobTest extends MemberBaseJobTest {

	/** Deletes every row of a fragment's list through its select-all and delete buttons. */
	private static void deleteAll(View page) {
		// Idling the main looper lets the list finish its pending work before select-all, and
		// again before delete, so each click sees the state the previous one left.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		page.findViewById(R.id.all_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		page.findViewById(R.id.delete_tv).performClick();
		confirm("确定删除？");
	}

	/** The view of the pager's page at index (the pagers of these screens hand out the fragments they hold). */
	private static View page(android.support.v4.app.FragmentActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// The fragment must already have its view created, or getView gives null.
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** The feed's and the Q&A's lists (other parts' seeds) start empty here. */
	@org.junit.Before
	public void noFeed() {
		emptyList("posts");
		emptyList("questions");
	}

	/** A post of the feed (the posts part's list), as the feed keeps it. */
	private com.google.gson.JsonObject feedPost(int id, int userId, int favoriter) {
		// favoriters holds the single id given, supporters and pics start empty, display_type is
		// 10 and video_id is 0.
		com.google.gson.JsonObject post = new com.google.gson.JsonParser().parse("{\"id\": " + id + ", \"cid\": 2, \"display_type\": 10, \"title\": \"feed\", \"content\": \"feed post\", \"userId\": "
				+ userId + ", \"postTime\": 1765600000, \"visitNum\": 1, \"pics\": [], \"supporters\": [], \"favoriters\": [" + favoriter + "], \"video_id\": 0}").getAsJsonObject();
		// The post is added to the live list and also returned, so a test can change it or later
		// read what the backend did to it.
		backend.list("posts").add(post);
		return post;
	}

	@Test
	public void myPostsAreListedEditedAndDeletedAndSoAreMyQuestions() throws Exception {
		login();
		feedPost(901, 1, 0);
		// The later postTime puts 904 above 901, so row 0 is 904 and the long-press must open the
		// editor for 904.
		feedPost(904, 1, 0).addProperty("postTime", 1765700000);
		final MyTieziActivity tiezi = Robolectric.buildActivity(MyTieziActivity.class).setup().get();
		final ListView posts = (ListView) tiezi.findViewById(R.id.mytiezi_listView);
		waitFor(() -> rows(posts) == 2);

		posts.getOnItemLongClickListener().onItemLongClick(posts, posts.getChildAt(0), 0, 0);
		// The editor is started after the long-press, so the test waits for it before taking it.
		waitFor(() -> shadowOf(tiezi).peekNextStartedActivity() != null);
		Intent editor = shadowOf(tiezi).getNextStartedActivity();
		assertEquals(ShowPutianPressPostActivityNew.class.getName(), editor.getComponent().getClassName());
		assertEquals(904, editor.getIntExtra("post_id", 0));
		assertTrue(editor.getBooleanExtra("isModify", false));

		// The delete icon switches the page into the select mode that the select-all and delete
		// buttons need.
		tiezi.findViewById(R.id.delete_iv).performClick();
		deleteAll(page(tiezi, 0));
		// Both seeded posts are gone once deleted.
		waitFor(() -> backend.list("posts").size() == 0);

		((ViewPager) tiezi.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The questions page at index 1, whose list shows two rows.
		final View questionsPage = page(tiezi, 1);
		final ListView questions = (ListView) questionsPage.findViewById(R.id.listView);
		waitFor(() -> rows(questions) == 2);
		tiezi.findViewById(R.id.delete_iv).performClick();
		deleteAll(questionsPage);
		// Deleting the questions empties member 1's records in "memberQuestions".
		waitFor(() -> countWith("memberQuestions", "member_id", 1) == 0);
	}

	@Test
	public void olderTabsListMyPostsMyRepliesAndRepliesToMe() throws Exception {
		login();
		feedPost(901, 1, 0);
		// A reply of another member to that post of user 1.
		backend.list("memberReplies").add(new com.google.gson.JsonParser().parse("{\"replyId\": 9, \"member_id\": 2, \"post_id\": 901, \"content\": \"reply\", \"replyDate\": \"2026-12-12 10:00\"}"));
		TabTieZiNew tabs = Robolectric.buildActivity(TabTieZiNew.class).setup().get();
		// The tab host must carry a tab with the tag "tab".
		assertTrue(shadowOf(tabs.getTabHost()).getSpecByTag("tab") != null);
		final ListView posts = (ListView) Robolectric.buildActivity(TabMyTieZiNew.class).setup().get().findViewById(R.id.mytiezi_listView);
		// Each tab activity is built on its own and its list checked separately: three posts, one
		// of my replies, one reply to me.
		waitFor(() -> rows(posts) == 3);
		final ListView mine = (ListView) Robolectric.buildActivity(TabMyReplyNew.class).setup().get().findViewById(R.id.myreply_lv);
		waitFor(() -> rows(mine) == 1);
		final ListView toMe = (ListView) Robolectric.buildActivity(TabReplyMeNew.class).setup().get().findViewById(R.id.replyme_lv);
		waitFor(() -> rows(toMe) == 1);

		// Their older twins (TabTieZi's tabs) ask the same actions.
		Robolectric.buildActivity(TabTieZi.class).setup();
		final ListView oldPosts = (ListView) Robolectric.buildActivity(TabMyTieZi.class).setup().get().findViewById(R.id.mytiezi_lv);
		final ListView oldMine = (ListView) Robolectric.buildActivity(TabMyReply.class).setup().get().findViewById(R.id.myreply_lv);
		final ListView oldToMe = (ListView) Robolectric.buildActivity(TabReplyMe.class).setup().get().findViewById(R.id.replyme_lv);
		// All three older lists are checked in one wait, since each loads on its own.
		waitFor(() -> rows(oldPosts) == 3 && rows(oldMine) == 1 && rows(oldToMe) == 1);
	}

	@Test
	public void favouritesListVideosPostsAndQuestionsAndDeleteThem() throws Exception {
		login();
		// Post 902 belongs to member 2 and has member 1 as favoriter, so it shows among member 1's
		// favourites.
		final com.google.gson.JsonObject feed = feedPost(902, 2, 1);
		// The question likewise lists member 1 as favoriter.
		backend.list("questions").add(new com.google.gson.JsonParser().parse("{\"id\": 911, \"title\": \"asked\", \"content\": \"a question\", \"userId\": 2, \"postTime\": 1765500000, \"reward\": 10, \"questionState\": 0, \"visitNum\": 4, \"favoriters\": [1]}"));
		final MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final android.support.v7.widget.RecyclerView videos = (android.support.v7.widget.RecyclerView) collect.findViewById(R.id.recyclerview);
		// Page 0 holds the favourite videos in a RecyclerView.
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() >= 1);

		((ViewPager) collect.findViewById(R.id.viewpager)).setCurrentItem(1);
		final View postsPage = page(collect, 1);
		final ListView posts = (ListView) postsPage.findViewById(R.id.listView);
		waitFor(() -> rows(posts) == 2);
		collect.findViewById(R.id.delete_iv).performClick();
		deleteAll(postsPage);
		// After the delete, member 1 keeps 2 records in "memberFavs" and post 902 lists no
		// favoriter, so the delete reached both the favourite records and the feed post.
		waitFor(() -> countWith("memberFavs", "member_id", 1) == 2 && feed.getAsJsonArray("favoriters").size() == 0);

		((ViewPager) collect.findViewById(R.id.viewpager)).setCurrentItem(2);
		final ListView questions = (ListView) page(collect, 2).findViewById(R.id.listView);
		// Page 2 lists the favourite questions in two rows.
		waitFor(() -> rows(questions) == 2);
	}

	@Test
	public void olderFavouriteTabListsFavouritePosts() throws Exception {
		login();
		Robolectric.buildActivity(TabCollect.class).setup();
		final ListView posts = (ListView) Robolectric.buildActivity(TabMyCollectionTieZi.class).setup().get().findViewById(R.id.listView);
		// The older favourite tab lists one favourite post.
		waitFor(() -> rows(posts) == 1);
	}

	@Test
	public void myVideosAndTheLikedOnesAreListedAndMineDeleted() throws Exception {
		login();
		com.google.gson.JsonObject mineVideo = feedPost(903, 1, 0);
		// A video id and display_type 16 make this post show on the my-videos page.
		mineVideo.addProperty("video_id", 501);
		mineVideo.addProperty("display_type", 16);
		final MyVideoActivity video = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
		final View minePage = page(video, 0);
		final android.support.v7.widget.RecyclerView mine = (android.support.v7.widget.RecyclerView) minePage.findViewById(R.id.recyclerview);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() >= 1);
		video.findViewById(R.id.delete_iv).performClick();
		deleteAll(minePage);
		// Deleting the video removes its post from the feed list.
		waitFor(() -> backend.list("posts").size() == 0);

		((ViewPager) video.findViewById(R.id.viewpager)).setCurrentItem(1);
		final android.support.v7.widget.RecyclerView liked = (android.support.v7.widget.RecyclerView) page(video, 1).findViewById(R.id.recyclerview);
		// Page 1 lists the liked videos.
		waitFor(() -> liked.getAdapter() != null && liked.getAdapter().getItemCount() >= 1);
	}
}
