/*
 * Tests the friend circle and the screens reached from it against the backend, checking both what
 * the screens show and the JSON lists the backend stores. login() signs a seeded user in by a real
 * request and keeps the session in App the way the app does. openCircle() goes from
 * DiscoveryFragment's unread badge to FriendCircleActivity and waits for its dynamics. The row,
 * popup and storedDynamic helpers let a test tap a row's buttons and read the backend's copy of a
 * dynamic. Paging tests drag the list with scrollToEnd and wait for replies through repliesIn,
 * while the base class's executor latch makes sure background saves and refreshes have finished
 * before anything is checked.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discover.AddDynamicActivity;
import com.calmevio.putianapp.activity.discover.FriendCircleActivity;
import com.calmevio.putianapp.activity.discover.FriendMainPageActivity;
import com.calmevio.putianapp.activity.discover.ViewDynamicDetailActivity;
import com.calmevio.putianapp.activity.discover.ViewMessageActivity;
import com.calmevio.putianapp.activity.discover.ViewPhotoDetailActivity;
import com.calmevio.putianapp.fragment.DiscoveryFragment;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The friend circle, posting a dynamic, a friend's page and a dynamic's screens. */
public class DiscoverCircleJobTest extends BackendTestBase {

	/** Logs the user in at the backend as the app's start does, and keeps the session as the app keeps it. */
	static void login(BackendServer backend, String userName) throws InterruptedException {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		// The password is sent as the backend stores it, so unlike loginAs in the base class it is
		// not hashed again here.
		params.put("passWord", backend.findUser(userName).get("passWord").getAsString());
		final String[] reply = new String[1];
		// The request runs on a thread of its own; join() makes sure reply[0] is set before it is
		// parsed below.
		Thread request = new Thread(() -> reply[0] = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin));
		request.start();
		request.join();
		App.currentUser = ApiHelper.fromJson(ApiHelper.parseResult(reply[0]).getResultData(), UserBO.class);
		App.sessionKey = App.currentUser.getSessionKey();
	}

	static File picture(String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		FileOutputStream out = new FileOutputStream(file);
		// The file is a 40x40 PNG in the temp directory; the same name is written over on each
		// call.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static ListView circleListView(Activity circle) {
		return ((PullToRefreshListView) circle.findViewById(R.id.my_dynamic_listview)).getRefreshableView();
	}

	/** The circle's dynamics (the list's own adapter, under its two header rows). */
	private static ListAdapter circleList(Activity circle) {
		// The list's adapter wraps the dynamics under its header rows; unwrapping it makes
		// position i the i-th dynamic.
		return ((HeaderViewListAdapter) circleListView(circle).getAdapter()).getWrappedAdapter();
	}

	/** The row that the circle's list shows for its i-th dynamic. */
	private static View row(Activity circle, int i) {
		// A row is built fresh with no recycled view, so a test can tap its buttons without the
		// list laying it out first.
		return circleList(circle).getView(i, null, circleListView(circle));
	}

	private JsonObject storedDynamic(int id) {
		for (JsonElement e : backend.list("discoverDynamics")) {
			// Dynamics are matched by dynamicId; null comes back once a dynamic has been deleted,
			// which the last test of the friend's page waits for.
			if (e.getAsJsonObject().get("dynamicId").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static View popupView(int id) {
		// Idling first lets the popup that the click opened be shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private FriendCircleActivity openCircle(int expected) throws Exception {
		DiscoveryFragment discovery = Robolectric.buildActivity(DiscoveryFragment.class).setup().get();
		final TextView badge = discovery.findViewById(R.id.message_count_tv);
		// The badge shows 1 for the single unread message, the comment later read in
		// ViewMessageActivity.
		waitFor(() -> "1".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		discovery.findViewById(R.id.friends_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The circle is built from the very intent the discovery screen started, so it gets that
		// intent's extras.
		Intent intent = shadowOf(discovery).getNextStartedActivity();
		assertEquals(FriendCircleActivity.class.getName(), intent.getComponent().getClassName());
		final FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class, intent).setup().get();
		waitFor(() -> circleList(circle).getCount() == expected);
		return circle;
	}

	@Test
	public void circleShowsFriendsDynamicsAndTakesLikesAndComments() throws Exception {
		login(backend, "13800000001");
		// Two dynamics are shown: the user's own dynamic 3 and the friend's dynamic 1.
		FriendCircleActivity circle = openCircle(2);
		assertEquals("1条新消息", ((TextView) circle.findViewById(R.id.msg_count)).getText().toString());
		// newest first; the stranger's dynamic 2 is not shown
		assertEquals(3, ((DynamicBO) circleList(circle).getItem(0)).getDynamicId());
		final DynamicBO friends = (DynamicBO) circleList(circle).getItem(1);
		assertEquals("湄洲岛的海真蓝", friends.getContent());
		assertEquals(2, friends.getPhotoUrl().size());
		// The circle saves its dynamics to App.localCache in the background, so the test waits
		// until both are there.
		waitFor(() -> App.localCache.getAllDynamics().size() == 2);

		// like the friend's dynamic, comment on it, then delete that comment
		row(circle, 1).findViewById(R.id.operate_iv).performClick();
		// The like button of the popup adds the user to the dynamic's likes; the backend's goods
		// list and the item's own list each grow from one to two.
		popupView(R.id.add_zan_iv).performClick();
		waitFor(() -> friends.getIsSupport() == 1);
		assertEquals(2, storedDynamic(1).getAsJsonArray("goods").size());
		assertEquals(2, friends.getGoodList().size());

		row(circle, 1).findViewById(R.id.operate_iv).performClick();
		// The comment button opens the circle's comment box for that dynamic; the post button
		// below sends what was typed.
		popupView(R.id.add_comment_iv).performClick();
		((EditText) circle.findViewById(R.id.comment_et)).setText("约起来");
		circle.findViewById(R.id.post_iv).performClick();
		waitFor(() -> friends.getCommentsList().size() == 2);
		// Entry 1 is the new comment, stored under the logged-in user's id 1.
		JsonObject stored = storedDynamic(1).getAsJsonArray("comments").get(1).getAsJsonObject();
		assertEquals("约起来", stored.get("comment").getAsString());
		assertEquals(1, stored.get("userId").getAsInt());

		// Clicking the user's own comment asks whether to delete it; the dialog's 确定 button
		// confirms.
		circle.onCommentClick(friends.getCommentsList().get(1), friends, 1);
		viewWithText(shownDialogWith("确定删除该评论吗?").getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> friends.getCommentsList().size() == 1);
		assertEquals(1, storedDynamic(1).getAsJsonArray("comments").size());

		// the new-message badge opens the messages, which are then read
		circle.findViewById(R.id.msg_layout).performClick();
		Intent messages = shadowOf(circle).getNextStartedActivity();
		ViewMessageActivity view = Robolectric.buildActivity(ViewMessageActivity.class, messages).setup().get();
		final ListView msgList = view.findViewById(R.id.msg_list);
		waitFor(() -> msgList.getAdapter().getCount() == 1);
		assertEquals("给我留一点", ((CommentBO) msgList.getAdapter().getItem(0)).getComment());
		// Opening the messages marks the comment on dynamic 3 as read at the backend.
		assertTrue(storedDynamic(3).getAsJsonArray("comments").get(0).getAsJsonObject().get("read").getAsBoolean());
	}

	@Test
	public void reopenedCircleCachesEachDynamicOnceWithItsPublisher() throws Exception {
		login(backend, "13800000001");
		openCircle(2);
		// The backend's copy changes between the two openings, so the reopened circle must show
		// the new text rather than only what it cached.
		storedDynamic(1).addProperty("content", "湄洲岛的海更蓝了");
		final FriendCircleActivity again = openCircle(2);
		waitFor(() -> "湄洲岛的海更蓝了".equals(((DynamicBO) circleList(again).getItem(1)).getContent()));
		// the cache is saved in the background: wait for the tasks queued before this one
		final CountDownLatch saved = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
		assertTrue(saved.await(30, TimeUnit.SECONDS));
		// Entry 1 is the friend's dynamic, which must carry the new content and still its two
		// photos.
		DynamicBO cached = App.localCache.getAllDynamics().get(1);
		assertEquals("湄洲岛的海更蓝了", cached.getContent());
		assertEquals(2, cached.getPhotoUrl().size());
		// the user's own dynamic is found under its publisher
		assertEquals(3, App.localCache.getDynamicsByUser(1).get(0).getDynamicId());
	}

	@Test
	public void coverPictureIsUploadedAndShown() throws Exception {
		login(backend, "13800000001");
		FriendCircleActivity circle = openCircle(2);
		circle.findViewById(R.id.user_background_iv).performClick();
		// The popup's select-image button starts the picture picker, whose intent is read next.
		popupView(R.id.select_image_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent picker = shadowOf(circle).getNextStartedActivity();
		SelectedPhotos.paths.add(picture("cover.png").getAbsolutePath());
		// The picked path goes into SelectedPhotos.paths, and the result is delivered with request
		// code 8888.
		shadowOf(circle).receiveResult(picker, 8888, new Intent());
		waitFor(() -> backend.findUser(1).has("backImageUrl"));
		String url = backend.findUser(1).get("backImageUrl").getAsString();
		// The backend stores the upload and gives back a URL under /files/.
		assertTrue(url.contains("/files/"));
		// The app's current user takes up the same URL once the reply is handled.
		waitFor(() -> url.equals(App.currentUser.getBackImageUrl()));
	}

	@Test
	public void postedDynamicWithPicturesShowsFirstInTheCircle() throws Exception {
		login(backend, "13800000001");
		final FriendCircleActivity circle = openCircle(2);
		circle.findViewById(R.id.right_titlebar_layout).performClick();
		Intent add = shadowOf(circle).getNextStartedActivity();
		assertEquals(AddDynamicActivity.class.getName(), add.getComponent().getClassName());
		ActivityController<AddDynamicActivity> controller = Robolectric.buildActivity(AddDynamicActivity.class, add).setup();
		AddDynamicActivity post = controller.get();
		// With no text and no picture, posting sends nothing: the backend still holds the three
		// seeded dynamics.
		post.findViewById(R.id.post_btn_iv).performClick();
		assertEquals(3, backend.list("discoverDynamics").size());

		SelectedPhotos.paths.add(picture("lychee.png").getAbsolutePath());
		// Pausing and resuming lets the screen take in the newly selected picture before posting.
		controller.pause().resume();
		((EditText) post.findViewById(R.id.edit_tv)).setText("荔枝林里走一走");
		post.findViewById(R.id.post_btn_iv).performClick();
		waitFor(post::isFinishing);
		// The new dynamic gets id 4, with the text and one photo.
		JsonObject stored = storedDynamic(4);
		assertEquals("荔枝林里走一走", stored.get("content").getAsString());
		assertEquals(1, stored.getAsJsonArray("photos").size());

		// Handing RESULT_OK back to the circle makes it load its dynamics again, now three.
		shadowOf(circle).receiveResult(add, Activity.RESULT_OK, new Intent());
		waitFor(() -> circleList(circle).getCount() == 3);
		DynamicBO first = (DynamicBO) circleList(circle).getItem(0);
		assertEquals("荔枝林里走一走", first.getContent());
		// The circle shows the same photo URL that the backend stored.
		assertEquals(stored.getAsJsonArray("photos").get(0).getAsString(), first.getPhotoUrl().get(0).getImage());
	}

	@Test
	public void friendsPageOpensHisPhotosToReportAndTheOwnerDeletesADynamic() throws Exception {
		login(backend, "13800000001");
		FriendCircleActivity circle = openCircle(2);
		// The avatar of the friend's row opens that friend's page.
		row(circle, 1).findViewById(R.id.user_header_iv).performClick();
		Intent page = shadowOf(circle).getNextStartedActivity();
		assertEquals(FriendMainPageActivity.class.getName(), page.getComponent().getClassName());
		FriendMainPageActivity friend = Robolectric.buildActivity(FriendMainPageActivity.class, page).setup().get();
		final ListView list = friend.findViewById(android.R.id.list);
		// Three rows: the friend's one dynamic and two rows besides.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 2, the friend's dynamic with pictures, opens the photo detail; a null view is
		// enough for this click.
		list.performItemClick(null, 2, 0);
		Intent photos = shadowOf(friend).getNextStartedActivity();
		assertEquals(ViewPhotoDetailActivity.class.getName(), photos.getComponent().getClassName());
		ViewPhotoDetailActivity detail = Robolectric.buildActivity(ViewPhotoDetailActivity.class, photos).setup().get();
		final TextView zanNum = detail.findViewById(R.id.zan_num_tv);
		// The like count shown includes the one seeded like.
		waitFor(() -> zanNum.getText().toString().contains("1"));
		detail.findViewById(R.id.right_titlebar_layout).performClick();
		popupView(R.id.report).performClick();
		// Reporting from the title bar's popup adds one report to dynamic 1 at the backend.
		waitFor(() -> storedDynamic(1).getAsJsonArray("reports").size() == 1);

		// my own page: a dynamic without pictures opens its detail; a long press deletes one
		FriendMainPageActivity own = friendPage(1);
		final ListView ownList = own.findViewById(android.R.id.list);
		waitFor(() -> ownList.getAdapter().getCount() == 3);
		// A long press on position 2 of the user's own page, with the dialog confirmed, deletes
		// dynamic 3.
		ownList.getOnItemLongClickListener().onItemLongClick(ownList, null, 2, 0);
		viewWithText(shownDialogWith("确定删除吗？").getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> storedDynamic(3) == null);
	}

	/** The page of dynamics of the user with this id, as opened from a row of the circle. */
	private static FriendMainPageActivity friendPage(int userId) {
		UserBO user = new UserBO();
		user.setUserId(userId);
		return Robolectric.buildActivity(FriendMainPageActivity.class, new Intent().putExtra(UserBO.TAG, user)).setup().get();
	}

	/** Drags a finger up the list from its last row shown, again until its end shows, and lets the list come to rest each time. */
	private static void scrollToEnd(ListView list) {
		// At least one drag is made and at most 20; dragging stops once the list's last row is
		// visible.
		for (int drag = 0; drag == 0 || drag < 20 && list.getLastVisiblePosition() < list.getCount() - 1; drag++) {
			int[] at = new int[2];
			list.getLocationInWindow(at);
			View last = list.getChildAt(list.getChildCount() - 1);
			float x = at[0] + list.getWidth() / 2f;
			// The finger starts at the middle of the last row shown, or 10 px above the list's
			// bottom if that middle lies lower.
			float from = at[1] + Math.min((last.getTop() + last.getBottom()) / 2f, list.getHeight() - 10);
			View root = list.getRootView();
			long start = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int step = 1; step <= 10; step++) {
				// Ten moves 50 ms apart, each 5% of the list's height further up, carry the finger
				// half the height in 500 ms; it lifts at 550 ms.
				root.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 50, MotionEvent.ACTION_MOVE, x, from - list.getHeight() * 0.05f * step, 0));
			}
			root.dispatchTouchEvent(MotionEvent.obtain(start, start + 550, MotionEvent.ACTION_UP, x, from - list.getHeight() * 0.5f, 0));
			// A simulated second lets the fling end, so the list reports it is at rest, which is
			// when the page checks for its end.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
	}

	private void addFriendsDynamics(int count) {
		for (int i = 0; i < count; i++) {
			JsonObject d = storedDynamic(1).deepCopy();
			// Ids follow the list's size: with 3 stored dynamics, the first copy is 103, so 11
			// copies run from 103 to 113 with contents 新动态103 to 新动态113.
			d.addProperty("dynamicId", 100 + backend.list("discoverDynamics").size());
			d.addProperty("content", "新动态" + d.get("dynamicId").getAsInt());
			backend.list("discoverDynamics").add(d);
		}
	}

	@Test
	public void friendsPageRefreshedAfterItsLastPageLoadsMorePagesAgain() throws Exception {
		login(backend, "13800000001");
		// Page of user 11, whose only dynamic before copies are added is dynamic 1.
		FriendMainPageActivity page = friendPage(11);
		final ListView list = page.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// his only page is shown: scrolling to its end asks for a second page, which doesn't exist
		scrollToEnd(list);
		// Asking for a second page that has no dynamics ends in the toast 没有更多动态了.
		waitFor(() -> ShadowToast.getLatestToast() != null && viewWithText(ShadowToast.getLatestToast().getView(), "没有更多动态了") != null);

		addFriendsDynamics(11);
		// Pulling down refreshes the page from its first page after the 11 new dynamics were
		// added.
		PostFeedJobTest.pull((PullToRefreshListView) page.findViewById(R.id.my_dynamic_listview));
		// 12 rows hold ten dynamics, newest first, starting with 新动态113 at row 2.
		waitFor(() -> list.getAdapter().getCount() == 12 && "新动态113".equals(((DynamicBO) list.getAdapter().getItem(2)).getContent()));
		final CountDownLatch refreshed = new CountDownLatch(1);
		// The latch runs after the refresh's background tasks queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(refreshed::countDown);
		assertTrue(refreshed.await(30, TimeUnit.SECONDS));
		// the refresh ends with a second first-page request: its reply is in before the next scroll
		shadowOf(Looper.getMainLooper()).idle();
		repliesIn();
		scrollToEnd(list);
		// The second page adds the last two dynamics; row 13, the last, is the oldest, 湄洲岛的海真蓝.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("湄洲岛的海真蓝", ((DynamicBO) list.getAdapter().getItem(13)).getContent());
	}

	@Test
	public void friendsPageAsksAFailedPageAgainAndNoPageTwiceWhileItLoads() throws Exception {
		login(backend, "13800000001");
		// With 20 copies, ids 103 to 122, the friend has 21 dynamics, so a first page and a second
		// page of 10 each exist.
		addFriendsDynamics(20);
		FriendMainPageActivity page = friendPage(11);
		final ListView list = page.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// the network drops while page 2 is asked for
		backend.stop();
		// The page 2 request fails while the backend is down; repliesIn lets its failure reach the
		// list.
		scrollToEnd(list);
		repliesIn();
		// The backend restarts on a new free port, so the app's base URL has to be pointed at it
		// again.
		ApiClient.baseUrl = "http://127.0.0.1:" + backend.start(0) + "/App";
		synchronized (backend) {
			// the backend answers only after the list has come to rest at its end twice
			scrollToEnd(list);
			scrollToEnd(list);
		}
		repliesIn();
		// page 2 once, in its place
		assertEquals(22, list.getAdapter().getCount());
		// Page 2 runs from 新动态112 at row 12 down to 新动态103 at row 21, just after the first page's
		// 新动态122 to 新动态113.
		assertEquals("新动态112", ((DynamicBO) list.getAdapter().getItem(12)).getContent());
		assertEquals("新动态103", ((DynamicBO) list.getAdapter().getItem(21)).getContent());
	}

	@Test
	public void dynamicDetailListsLikersAndComments() throws Exception {
		login(backend, "13800000001");
		FriendCircleActivity circle = openCircle(2);
		DynamicBO friends = (DynamicBO) circleList(circle).getItem(1);
		ViewDynamicDetailActivity detail = Robolectric.buildActivity(ViewDynamicDetailActivity.class,
				new Intent().putExtra(DynamicBO.TAG, friends)).setup().get();
		final ListView comments = detail.findViewById(R.id.comment_lv);
		// The adapter is set only once the detail has loaded, hence the null check before counting
		// its one comment.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		// The liker is shown by the phone number of the seeded user.
		waitFor(() -> viewWithText(detail.getWindow().getDecorView(), "13800000002") != null);
	}

	@Test
	public void aCommentAfterAReplyOnTheDetailIsNoReply() throws Exception {
		login(backend, "13800000001");
		FriendCircleActivity circle = openCircle(2);
		ViewDynamicDetailActivity detail = Robolectric.buildActivity(ViewDynamicDetailActivity.class,
				new Intent().putExtra(DynamicBO.TAG, (DynamicBO) circleList(circle).getItem(1))).setup().get();
		final ListView comments = detail.findViewById(R.id.comment_lv);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		EditText edit = detail.findViewById(R.id.comment_et);
		// Tapping comment 0 makes the next post a reply to its author.
		comments.performItemClick(null, 0, 0);
		edit.setText("好啊");
		detail.findViewById(R.id.post_iv).performClick();
		waitFor(() -> storedDynamic(1).getAsJsonArray("comments").size() == 2);
		edit.setText("海边见");
		detail.findViewById(R.id.post_iv).performClick();
		waitFor(() -> storedDynamic(1).getAsJsonArray("comments").size() == 3);
		// The first post is a reply to user 2; the second, posted with no new tap, carries
		// onUserId 0 and is a plain comment.
		assertEquals(2, storedDynamic(1).getAsJsonArray("comments").get(1).getAsJsonObject().get("onUserId").getAsInt());
		assertEquals(0, storedDynamic(1).getAsJsonArray("comments").get(2).getAsJsonObject().get("onUserId").getAsInt());
	}

	@Test
	public void commentOfAnAccountWithoutANameStillShows() throws Exception {
		// Comment by user id 99; no such user exists at the backend, so the comment has no name to
		// show.
		JsonObject gone = new JsonObject();
		gone.addProperty("commentId", 9);
		gone.addProperty("userId", 99);
		gone.addProperty("comment", "老朋友来过");
		gone.addProperty("time", 1796000300);
		gone.addProperty("read", true);
		// Added before login, so the circle's first load already includes it.
		storedDynamic(1).getAsJsonArray("comments").add(gone);
		login(backend, "13800000001");
		FriendCircleActivity circle = openCircle(2);
		assertTrue(viewWithText(row(circle, 1), "老朋友来过") != null);
		ViewDynamicDetailActivity detail = Robolectric.buildActivity(ViewDynamicDetailActivity.class,
				new Intent().putExtra(DynamicBO.TAG, (DynamicBO) circleList(circle).getItem(1))).setup().get();
		final ListView comments = detail.findViewById(R.id.comment_lv);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		// In the detail, the nameless comment is row 1, after the seeded one.
		assertTrue(viewWithText(comments.getAdapter().getView(1, null, comments), "老朋友来过") != null);
	}

	@Test
	public void circleWithoutASessionSendsTheUserToLogin() throws Exception {
		// The session key is one the backend does not know; the circle finishes itself and starts
		// Login.
		App.sessionKey = "expired";
		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		waitFor(circle::isFinishing);
		assertEquals(Login.class.getName(), nextStarted(circle));
	}
}
