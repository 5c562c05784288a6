/*
 * Covers the reply thread of a post's floor and the report screen. threadIntent opens post 101,
 * waits for its first floor, taps a reply row and returns the intent started for result. bar
 * searches only the direct children of the screen's root, because the thread's rows use the same
 * view ids. The main test posts a comment, taps like, opens a report for relation 1001 with type
 * 2, and expects back to set result 1188. The report test checks that nothing is sent until a
 * reason is checked.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calmevio.putianapp.activity.showputian.ShowPutianReportActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianReplyListDetialActivityNew;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A floor's thread opened from the post (comment, like, report, back with 1188), and the report screen. */
public class PostThreadJobTest extends BackendTestBase {

	/** The screen's own input bar (the thread's rows hold views of the same ids). */
	private static View bar(android.app.Activity activity, int id) {
		// The root is the first child of the content view; only its direct children are matched,
		// so a row's view with the same id is skipped, and null is returned when none matches.
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getId() == id) {
				return root.getChildAt(i);
			}
		}
		return null;
	}

	private Intent threadIntent() throws Exception {
		final ShowPutianDetialActivityNew detail = PostDetailJobTest.open(101);
		waitFor(() -> PostDetailJobTest.floor(detail, 0) != null);
		ListView list = (ListView) detail.findViewById(R.id.post_reply_lv);
		// A click on reply list position 1 opens the thread.
		list.getAdapter().getView(1, null, list).performClick();
		// The thread is started for result, so its result code returns to the detail screen.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ShowPutianReplyListDetialActivityNew.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void floorThreadTakesACommentALikeAndAReport() throws Exception {
		PostDetailJobTest.login("13800000002", "abc123");
		// Resets the static flag so the later wait proves this comment set it.
		App.postReplied = false;
		final ShowPutianReplyListDetialActivityNew thread = Robolectric.buildActivity(ShowPutianReplyListDetialActivityNew.class, threadIntent()).setup().get();
		((EditText) bar(thread, R.id.reply_et)).setText("明天去");
		bar(thread, R.id.comment_btn).performClick();
		final JsonArray comments = backend.list("postReplies").get(0).getAsJsonObject().getAsJsonArray("threadReplyList");
		// The comment is appended to the floor's threadReplyList, giving 2 entries;
		// reply_member_id 2 is the signed-in user.
		waitFor(() -> comments.size() == 2);
		JsonObject comment = comments.get(1).getAsJsonObject();
		assertEquals("明天去", comment.get("reply_message").getAsString());
		assertEquals(2, comment.get("reply_member_id").getAsInt());
		waitFor(() -> App.postReplied);

		ListView floor = (ListView) thread.findViewById(R.id.reply_lv);
		floor.getAdapter().getView(0, null, floor).findViewById(R.id.good_layout).performClick();
		final JsonArray supporters = backend.list("postReplies").get(0).getAsJsonObject().getAsJsonArray("supporters");
		// The wait ends when the floor's backend supporters list is empty after the tap.
		waitFor(() -> supporters.size() == 0);

		thread.findViewById(R.id.titlebarreport_tv).performClick();
		Intent report = shadowOf(thread).getNextStartedActivity();
		assertEquals(ShowPutianReportActivity.class.getName(), report.getComponent().getClassName());
		// The report intent names reply 1001 and report type 2.
		assertEquals(1001, report.getIntExtra("relation_id", 0));
		assertEquals(2, report.getIntExtra("report_type", 0));

		thread.findViewById(R.id.titlebarback_iv).performClick();
		// The back button sets result code 1188 on the thread screen.
		assertEquals(1188, shadowOf(thread).getResultCode());
	}

	@Test
	public void reportSendsTheChosenReasons() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPutianReportActivity.class);
		intent.putExtra("report_content", "真美，下次也去看看。");
		intent.putExtra("report_module", 1);
		intent.putExtra("report_type", 2);
		intent.putExtra("relation_id", 1001);
		intent.putExtra("report_who", "13800000001");
		final ShowPutianReportActivity report = Robolectric.buildActivity(ShowPutianReportActivity.class, intent).setup().get();
		// With no reason checked, confirm sends nothing.
		report.findViewById(R.id.comfirm_btn).performClick();
		assertEquals(0, backend.list("reports").size());

		((CheckBox) report.findViewById(R.id.laji_cb)).setChecked(true);
		report.findViewById(R.id.comfirm_btn).performClick();
		waitFor(() -> backend.list("reports").size() == 1);
		JsonObject sent = backend.list("reports").get(0).getAsJsonObject();
		assertEquals(1001, sent.get("relation_id").getAsInt());
		// The content starts with the checked reason's label and a semicolon, and the screen
		// finishes once the report is sent.
		assertTrue(sent.get("report_content").getAsString().startsWith("垃圾广告;"));
		waitFor(report::isFinishing);
	}

	@Test
	public void floorCommentKeepsItsEmoji() throws Exception {
		PostDetailJobTest.login("13800000002", "abc123");
		App.postReplied = false;
		final ShowPutianReplyListDetialActivityNew thread = Robolectric.buildActivity(ShowPutianReplyListDetialActivityNew.class, threadIntent()).setup().get();
		((EditText) bar(thread, R.id.reply_et)).setText("明天去\uD83D\uDE00");
		bar(thread, R.id.comment_btn).performClick();
		final JsonArray comments = backend.list("postReplies").get(0).getAsJsonObject().getAsJsonArray("threadReplyList");
		waitFor(() -> comments.size() == 2);
		assertEquals("明天去\uD83D\uDE00", comments.get(1).getAsJsonObject().get("reply_message").getAsString());
		waitFor(() -> App.postReplied);
	}
}
