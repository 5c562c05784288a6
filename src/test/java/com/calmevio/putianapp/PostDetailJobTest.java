/*
 * Tests the post detail screen against the backend's posts and postReplies lists, reaching it from
 * the feed or opening it directly by post id through open. The floor helper draws a row of the
 * reply list and reads its content text, and nextStarted reports the class of the screen an action
 * starts. Each action is checked by the screen it opens and by what changed in the backend lists.
 * Flags on App are reset before an action and checked after it, to show that the detail screen
 * recorded a visit, reply or like. Actions taken while logged out are expected to open the login
 * screen and leave the backend unchanged.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianReportActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSupportActivity;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

/** A post opened from the feed, with its floors; reply, like, favourite, share, report, the likers. */
public class PostDetailJobTest extends BackendTestBase {

	/** Logs in on the backend as the app's login does, and keeps the user and session the requests send. */
	static void login(String userName, String password) {
		// Kept as a static entry so other test classes can log in the same way; PostEditJobTest
		// calls it.
		loginAs(userName, password);
	}

	static ShowPutianDetialActivityNew open(int postId) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowPutianDetialActivityNew.class);
		// The post id goes in the "data" extra, the same key the feed's click puts it in.
		intent.putExtra("data", postId);
		return Robolectric.buildActivity(ShowPutianDetialActivityNew.class, intent).setup().get();
	}

	/** The text of floor i as the reply list draws it. */
	static String floor(ShowPutianDetialActivityNew detail, int i) {
		ListView list = (ListView) detail.findViewById(R.id.post_reply_lv);
		// Row 0 is not a floor, so floor i is drawn at position i + 1; with 3 rows, floors 0 and 1
		// exist and floor 2 gives null.
		if (list.getAdapter().getCount() <= i + 1) {
			return null;
		}
		// Passing no recycled view makes the adapter draw a fresh row on each call.
		View row = list.getAdapter().getView(i + 1, null, list);
		return ((android.widget.TextView) row.findViewById(R.id.content_tv)).getText().toString();
	}

	private static int count(JsonElement array, int value) {
		int n = 0;
		for (JsonElement e : array.getAsJsonArray()) {
			// Counts how often value appears, so a count of 1 shows a member was added once and
			// not twice.
			n += e.getAsInt() == value ? 1 : 0;
		}
		return n;
	}

	@Test
	public void feedRowOpensThePostWithItsFloors() throws Exception {
		// Reset so that the true value read at the end can only come from opening the detail.
		App.postVisited = false;
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> viewWithText(main.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		// The first content_layout found in the feed is the row whose click carries 101 in "data".
		main.findViewById(R.id.content_layout).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPutianDetialActivityNew.class.getName(), started.getComponent().getClassName());
		assertEquals(101, started.getIntExtra("data", 0));

		final ShowPutianDetialActivityNew detail = Robolectric.buildActivity(ShowPutianDetialActivityNew.class, started).setup().get();
		// The first two floors are seeded replies; the title is waited for separately.
		waitFor(() -> "真美，下次也去看看。".equals(floor(detail, 0)));
		assertEquals("拍照用的是手机。", floor(detail, 1));
		waitFor(() -> viewWithText(detail.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		assertTrue(App.postVisited);
	}

	@Test
	public void aNameInAFloorsCommentOpensThatMembersPageOnce() throws Exception {
		final ShowPutianDetialActivityNew detail = open(101);
		waitFor(() -> floor(detail, 0) != null);
		ListView list = (ListView) detail.findViewById(R.id.post_reply_lv);
		// Each floor row holds its own comment list, and row 1 is floor 0.
		ListView comments = (ListView) list.getAdapter().getView(1, null, list).findViewById(R.id.appraise_list);
		View comment = comments.getAdapter().getView(0, null, comments).findViewById(R.id.floor_tv);
		// Measuring to a width of 400 px and laying out gives the text a layout; without it, the
		// touch at (1, 1) would not land on the name.
		comment.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		comment.layout(0, 0, 400, comment.getMeasuredHeight());
		// A down and an up at the same point make the tap.
		comment.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		comment.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity.class.getName(), nextStarted(detail));
		// A second query that finds nothing shows the tap started just one screen.
		assertEquals(null, nextStarted(detail));
	}

	@Test
	public void loggedInUserRepliesLikesAndFavourites() throws Exception {
		login("13800000001", "123456");
		App.postReplied = false;
		App.postLiked = false;
		final ShowPutianDetialActivityNew detail = open(101);
		// "1人赞过" showing means the detail, with its single like, has loaded.
		waitFor(() -> viewWithText(detail.getWindow().getDecorView(), "1人赞过") != null);

		((EditText) detail.findViewById(R.id.post_reply_et)).setText("我也去过");
		detail.findViewById(R.id.post_reply_btn).performClick();
		waitFor(() -> "我也去过".equals(floor(detail, 2)));
		// The third reply, at index 2, gets floor 3 and the logged-in user's id 1.
		JsonObject floor = backend.list("postReplies").get(2).getAsJsonObject();
		assertEquals(3, floor.get("floor").getAsInt());
		assertEquals(1, floor.get("userId").getAsInt());
		assertTrue(App.postReplied);

		detail.findViewById(R.id.post_zan_btn).performClick();
		waitFor(() -> viewWithText(detail.getWindow().getDecorView(), "2人赞过") != null);
		// Liking adds user 1 to supporters exactly once, which raises the shown count from 1 to 2.
		assertEquals(1, count(backend.list("posts").get(0).getAsJsonObject().get("supporters"), 1));
		assertTrue(App.postLiked);

		// The title bar's right button opens the popup with the collect, share and report entries.
		detail.findViewById(R.id.titlebar).findViewById(R.id.right_titlebar_layout).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.collect_layout).performClick();
		waitFor(() -> count(backend.list("posts").get(0).getAsJsonObject().get("favoriters"), 1) == 1);

		// Sharing starts ShareActivity, and then the popup is opened again for report.
		popup.getContentView().findViewById(R.id.layout_weixin).performClick();
		assertEquals(ShareActivity.class.getName(), nextStarted(detail));
		detail.findViewById(R.id.titlebar).findViewById(R.id.right_titlebar_layout).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report_layout).performClick();
		Intent report = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowPutianReportActivity.class.getName(), report.getComponent().getClassName());
		// The report screen gets the post id as relation_id.
		assertEquals(101, report.getIntExtra("relation_id", 0));

		detail.findViewById(R.id.post_supporters_tv).performClick();
		Intent likers = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowPutianSupportActivity.class.getName(), likers.getComponent().getClassName());
		final ShowPutianSupportActivity support = Robolectric.buildActivity(ShowPutianSupportActivity.class, likers).setup().get();
		// The likers list shows user 1 after the like, and user 2 as well.
		waitFor(() -> viewWithText(support.getWindow().getDecorView(), "13800000001") != null);
		assertTrue(viewWithText(support.getWindow().getDecorView(), "13800000002") != null);
	}

	@Test
	public void replyWithoutLoginOpensLoginAndLeavesTheFloorsAlone() throws Exception {
		final ShowPutianDetialActivityNew detail = open(101);
		waitFor(() -> viewWithText(detail.getWindow().getDecorView(), "1人赞过") != null);
		((EditText) detail.findViewById(R.id.post_reply_et)).setText("路过");
		detail.findViewById(R.id.post_reply_btn).performClick();
		// Without a login, the reply starts Login instead of sending.
		assertEquals(Login.class.getName(), nextStarted(detail));
		// postReplies still holds only the two seeded replies.
		assertEquals(2, backend.list("postReplies").size());
	}

	@Test
	public void aPictureOfThePostOpensInTheImageViewer() throws Exception {
		final ShowPutianDetialActivityNew detail = open(102);
		final android.widget.LinearLayout pics = (android.widget.LinearLayout) detail.findViewById(R.id.post_reply_lv).getRootView().findViewById(R.id.post_pics_layout);
		// Post 102's three pictures are drawn into this layout.
		waitFor(() -> pics.getChildCount() == 3);
		pics.getChildAt(1).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(com.calmevio.putianapp.activity.ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// Clicking picture 1 passes index 1 and the whole list, whose entry 1 ends with
		// post_102_2.png, so the viewer opens on that picture.
		assertEquals(1, intent.getIntExtra("image_index", 0));
		assertTrue(intent.getStringArrayListExtra("images").get(1).endsWith("/files/post_102_2.png"));
		com.calmevio.putianapp.activity.ImagePagerActivity viewer = Robolectric.buildActivity(com.calmevio.putianapp.activity.ImagePagerActivity.class, intent).setup().get();
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
	}
}
