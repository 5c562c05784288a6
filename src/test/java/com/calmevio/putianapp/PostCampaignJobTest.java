/*
 * Drives the vote campaign screens under Robolectric and checks their effect on the JSON records
 * in the backend's lists, which the app's requests read and change. The first test goes from the
 * main screen's module jump to the new campaign screen, votes through the confirm dialog, taps a
 * removed entry and opens the rank screen. The other tests cover three cases: the older campaign
 * screen's page button pressed before its round loads, a cancelled vote dialog that must not vote
 * for the entry it was opened on, and a vote cast from an entry's detail screen. That last vote
 * must end with result code 999 and the static `voted` flag set.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignRankActivity;
import com.calmevio.putianapp.pulltolistview.MultiColumnListView;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.AppUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A vote campaign (module 19 from the main screen): its current round's entries, a vote, the rank. */
public class PostCampaignJobTest extends BackendTestBase {

	@Test
	public void campaignShowsTheRoundAndTakesAVote() throws Exception {
		// Sets the third stored note's note_status to 0 before any screen loads, so the round the
		// app fetches already holds it in that state. The tap on the last row further down expects
		// the toast for that entry.
		backend.list("voteNotes").get(2).getAsJsonObject().addProperty("note_status", 0);
		PostFeedRowJobTest.remember("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity signs in from the remembered credentials on its own, so the test waits for
		// a session key before it jumps anywhere.
		waitFor(() -> App.currentUser.getSessionKey() != null);
		// Under Robolectric the jump only records the intent it starts. The next lines read that
		// intent and build the campaign screen from it, so the extras the app put there reach the
		// screen.
		AppUtils.jumpToModule(main, 19, 1, "", "", "", "", false);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPutianCampaignActivityNew.class.getName(), intent.getComponent().getClassName());

		final ShowPutianCampaignActivityNew campaign = Robolectric.buildActivity(ShowPutianCampaignActivityNew.class, intent).setup().get();
		// The campaign title shows only once the round's data has arrived, so this wait marks the
		// end of the first load.
		waitFor(() -> viewWithText(campaign.getWindow().getDecorView(), "最美家庭评选") != null);
		final MultiColumnListView list = (MultiColumnListView) campaign.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		// The adapter read just above may be empty or replaced once the entries arrive. The wait
		// and the re-read below make sure the rows come from the loaded round.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		adapter = list.getAdapter();
		// The test uses the last two rows, for example rows 3 and 4 when the adapter holds 5.
		// `first` is the one voted for and `first + 1` is the removed entry.
		int first = adapter.getCount() - 2;
		adapter.getView(first, null, list).findViewById(R.id.vote_ll).performClick();
		// Tapping the vote area opens a confirm dialog, and only its confirm button sends the
		// vote.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confrim_btn).performClick();
		// This is the live voters array of the second stored note. A size of 2 means the vote
		// appended one voter to that note's existing one.
		final JsonArray voters = backend.list("voteNotes").get(1).getAsJsonObject().getAsJsonArray("voters");
		waitFor(() -> voters.size() == 2);
		// The appended voter is the signed-in user's id, 1.
		assertEquals(1, voters.get(1).getAsInt());
		// The whole row is tapped here rather than its vote area, so the removed entry answers
		// with the toast instead of opening its detail.
		adapter.getView(first + 1, null, list).performClick();
		org.junit.Assert.assertNotNull(viewWithText(ShadowToast.getLatestToast().getView(), "该作品已经被删除"));

		campaign.findViewById(R.id.btn_rank).performClick();
		// The rank button only records a started intent. The rank screen is built from that intent
		// so it gets the campaign's extras.
		Intent ranking = shadowOf(campaign).getNextStartedActivity();
		assertEquals(ShowPutianCampaignRankActivity.class.getName(), ranking.getComponent().getClassName());
		ShowPutianCampaignRankActivity rank = Robolectric.buildActivity(ShowPutianCampaignRankActivity.class, ranking).setup().get();
		final ListView ranks = (ListView) rank.findViewById(R.id.show_rank_listview);
		// The rank list fills asynchronously, and three rows are expected. Row 0 is the most-voted
		// entry, which after the vote above shows 2 votes and the name 13800000002.
		waitFor(() -> ranks.getAdapter().getCount() == 3);
		View top = ranks.getAdapter().getView(0, null, ranks);
		assertEquals("2", ((TextView) top.findViewById(R.id.item_show_rank_text_votes)).getText().toString());
		assertEquals("13800000002", ((TextView) top.findViewById(R.id.item_show_rank_text_name)).getText().toString());
	}

	@Test
	public void olderCampaignTakesAPageTurnBeforeItsRoundArrives() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.calmevio.putianapp.activity.showputian.ShowPutianCampaignActivity.class);
		intent.putExtra("data", 1);
		// The controller is only created, not started, so the page button can be clicked before
		// the screen's round has loaded.
		org.robolectric.android.controller.ActivityController<com.calmevio.putianapp.activity.showputian.ShowPutianCampaignActivity> controller =
				Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian.ShowPutianCampaignActivity.class, intent).create();
		final com.calmevio.putianapp.activity.showputian.ShowPutianCampaignActivity campaign = controller.get();
		campaign.findViewById(R.id.down_page).performClick();
		// The rest of the lifecycle runs after the early click. The round title must still appear,
		// which shows the early page turn did not stop the load.
		controller.start().resume().visible();
		waitFor(() -> viewWithText(campaign.getWindow().getDecorView(), "最美家庭评选") != null);
	}

	@Test
	public void aVoteDialogClosedWithBackIsNotReusedForTheNextEntry() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowPutianCampaignActivityNew.class).putExtra("data", 1);
		final ShowPutianCampaignActivityNew campaign = Robolectric.buildActivity(ShowPutianCampaignActivityNew.class, intent).setup().get();
		final MultiColumnListView list = (MultiColumnListView) campaign.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		ListAdapter adapter = list.getAdapter();
		int first = adapter.getCount() - 2;
		// The vote dialog is opened for the last row and then cancelled instead of confirmed.
		adapter.getView(first + 1, null, list).findViewById(R.id.vote_ll).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// Idling the main looper runs the cancel's queued callbacks before the next row's dialog
		// opens.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A new dialog is opened for the other row and confirmed. The vote must go to that row's
		// note and not to the one whose dialog was cancelled.
		adapter.getView(first, null, list).findViewById(R.id.vote_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
		final JsonArray voters = backend.list("voteNotes").get(1).getAsJsonObject().getAsJsonArray("voters");
		waitFor(() -> voters.size() == 2);
		// The third stored note, whose dialog was cancelled, must still have no voters.
		assertEquals(0, backend.list("voteNotes").get(2).getAsJsonObject().getAsJsonArray("voters").size());
	}

	@Test
	public void entryOpenedFromTheCampaignVotesAndAnswers999() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		// `voted` is static, so a value set earlier in the same JVM would hide whether this vote
		// sets it. It is reset first and asserted at the end.
		ShowPutianCampaignActivityNew.voted = false;
		// The entry is built by hand with its note, vote and post ids, then passed in the intent
		// just as the campaign screen would pass it.
		com.calmevio.putianapp.model.ShowPutianCampaignBO entry = new com.calmevio.putianapp.model.ShowPutianCampaignBO();
		entry.note_id = 303;
		entry.vote_id = 1;
		entry.post_id = 104;
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
		intent.putExtra("isVote", true);
		intent.putExtra("isCanVote", true);
		intent.putExtra("showPutianCampaignBo", entry);
		intent.putExtra("round_id", 12);
		intent.putExtra("title", "最美家庭评选");
		intent.putExtra("data", 104);
		com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew detail =
				Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class, intent).setup().get();
		detail.findViewById(R.id.post_vote_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
		// The detail screen reports a finished vote through result code 999, which the wait polls
		// for.
		waitFor(() -> shadowOf(detail).getResultCode() == 999);
		// The vote lands in the third stored note, with the signed-in user, id 1, as its first
		// voter.
		assertEquals(1, backend.list("voteNotes").get(2).getAsJsonObject().getAsJsonArray("voters").get(0).getAsInt());
		org.junit.Assert.assertTrue(ShowPutianCampaignActivityNew.voted);
	}
}
