/*
 * Drives the sharing and feedback screens of the discovery tab against the test backend: the
 * invite code with its circle and face-to-face shares, posting a suggestion with a picture and
 * following it up, the picture picker's limit, and sharing to the circle or to other apps. Each
 * test logs in, follows the Intents that one screen starts to build the next, and checks the
 * backend's stored shares, dynamics and suggestions. The static SelectedPhotos.paths list is
 * cleared first where a test depends on which pictures are selected.
 */
package com.calmevio.putianapp;

import static com.calmevio.putianapp.DiscoverCircleJobTest.login;
import static com.calmevio.putianapp.DiscoverCircleJobTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.discover.ComplainAndSuggestActivity;
import com.calmevio.putianapp.activity.discover.DangmianInviteActivity;
import com.calmevio.putianapp.activity.discover.InviteActivity;
import com.calmevio.putianapp.activity.discover.InviteFriendActivity;
import com.calmevio.putianapp.activity.discover.MyHistroyQuestionActivity;
import com.calmevio.putianapp.activity.discover.MyQuestionDetailActivity;
import com.calmevio.putianapp.activity.discover.MyQuestionWantnaAnswerActivity;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.fragment.DiscoveryFragment;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Inviting friends, complaints and suggestions, sharing. */
public class DiscoverShareJobTest extends BackendTestBase {

	/**
	 * Counts stored shares whose kind equals the given string; a share that reports several
	 * destinations adds one entry per kind.
	 */
	private int shares(String kind) {
		int n = 0;
		for (JsonElement e : backend.list("discoverShares")) {
			n += e.getAsJsonObject().get("kind").getAsString().equals(kind) ? 1 : 0;
		}
		return n;
	}

	private JsonObject lastDynamic() {
		// Returns the most recently stored dynamic, which is the one a circle share just created.
		return backend.list("discoverDynamics").get(backend.list("discoverDynamics").size() - 1).getAsJsonObject();
	}

	@Test
	public void inviteShowsMyCodeSharesItToTheCircleAndFaceToFace() throws Exception {
		login(backend, "13800000001");
		DiscoveryFragment discovery = Robolectric.buildActivity(DiscoveryFragment.class).setup().get();
		discovery.findViewById(R.id.request_friends_layout).performClick();
		Intent intent = shadowOf(discovery).getNextStartedActivity();
		assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		final TextView code = invite.findViewById(R.id.invite_code_tv);
		// Waits for the invite code to load, then checks that the invite text built from it
		// carries the same code, since that text is what the circle share must post.
		waitFor(() -> code.getText().toString().equals("我的邀请码：PT100001"));
		String text = ((TextView) invite.findViewById(R.id.invite_text_tv)).getText().toString();
		assertTrue(text.contains("PT100001"));

		invite.findViewById(R.id.invite_circle_btn).performClick();
		Intent share = shadowOf(invite).getNextStartedActivity();
		assertEquals(InviteFriendActivity.class.getName(), share.getComponent().getClassName());
		InviteFriendActivity sharing = Robolectric.buildActivity(InviteFriendActivity.class, share).setup().get();
		sharing.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(() -> shares("circle") == 1);
		// The circle share must post the invite text unchanged.
		assertEquals(text, lastDynamic().get("content").getAsString());

		invite.findViewById(R.id.invite_dangmian_btn).performClick();
		Intent face = shadowOf(invite).getNextStartedActivity();
		assertEquals(DangmianInviteActivity.class.getName(), face.getComponent().getClassName());
		DangmianInviteActivity dangmian = Robolectric.buildActivity(DangmianInviteActivity.class, face).setup().get();
		ImageView qr = dangmian.findViewById(R.id.erweima_iv);
		// The face-to-face screen shows a QR bitmap 400 pixels wide.
		assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void suggestionWithAPictureIsPostedAndListedInMyHistory() throws Exception {
		login(backend, "13800000001");
		// Cleared so pictures selected by earlier tests are not posted with this suggestion.
		SelectedPhotos.paths.clear();
		DiscoveryFragment discovery = Robolectric.buildActivity(DiscoveryFragment.class).setup().get();
		discovery.findViewById(R.id.complain_suggest_layout).performClick();
		Intent intent = shadowOf(discovery).getNextStartedActivity();
		ActivityController<ComplainAndSuggestActivity> controller = Robolectric.buildActivity(ComplainAndSuggestActivity.class, intent).setup();
		ComplainAndSuggestActivity complain = controller.get();
		final LinearLayout questions = complain.findViewById(R.id.question_layout);
		// Waits until the two common questions have been loaded into the layout.
		waitFor(() -> questions.getChildCount() == 2);
		assertNotNull(viewWithText(questions, "惠币怎么获得？"));

		// The path goes into the shared selection before the pause and resume, and the later check
		// that exactly one image is stored relies on that order.
		SelectedPhotos.paths.add(picture("suggest.png").getAbsolutePath());
		controller.pause().resume();
		((EditText) complain.findViewById(R.id.edit_content)).setText("公交站牌看不清");
		complain.findViewById(R.id.post_btn).performClick();
		// The backend already holds one suggestion, so two stored entries means the new one
		// arrived, at index 1.
		waitFor(() -> backend.list("discoverSuggests").size() == 2);
		JsonObject stored = backend.list("discoverSuggests").get(1).getAsJsonObject();
		assertEquals("公交站牌看不清", stored.get("content").getAsString());
		assertEquals(1, stored.getAsJsonArray("imgs").size());
		waitFor(() -> shownDialogWith("提交成功，感谢您的反馈") != null);

		complain.findViewById(R.id.histroy_btn).performClick();
		Intent history = shadowOf(complain).getNextStartedActivity();
		assertEquals(MyHistroyQuestionActivity.class.getName(), history.getComponent().getClassName());
		MyHistroyQuestionActivity mine = Robolectric.buildActivity(MyHistroyQuestionActivity.class, history).setup().get();
		final ListView list = mine.findViewById(R.id.myquestion_lv);
		// Waits for at least two history entries, then opens the first, which the existing comment
		// treats as the newest.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

		// a follow-up to the newest question
		list.getOnItemClickListener().onItemClick(list, null, 0, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		MyQuestionDetailActivity question = Robolectric.buildActivity(MyQuestionDetailActivity.class, detail).setup().get();
		question.findViewById(R.id.want_na_anwser_bt).performClick();
		Intent follow = shadowOf(question).getNextStartedActivity();
		assertEquals(MyQuestionWantnaAnswerActivity.class.getName(), follow.getComponent().getClassName());
		MyQuestionWantnaAnswerActivity answer = Robolectric.buildActivity(MyQuestionWantnaAnswerActivity.class, follow).setup().get();
		((EditText) answer.findViewById(R.id.edit_content)).setText("还是看不清");
		answer.findViewById(R.id.right_titlebar_layout).performClick();
		// The follow-up screen returns result code 8 once the backend has stored the answer, which
		// is then the third suggestion, linked to the first post by parent_id.
		waitFor(() -> shadowOf(answer).getResultCode() == 8);
		JsonObject more = backend.list("discoverSuggests").get(2).getAsJsonObject();
		assertEquals(stored.get("suggest_id").getAsInt(), more.get("parent_id").getAsInt());
		assertEquals("还是看不清", more.get("content").getAsString());
	}

	@Test
	public void complaintAddSlotOpensTheAlbumForNinePictures() throws Exception {
		login(backend, "13800000001");
		SelectedPhotos.paths.clear();
		// With the limit at zero, the album opened from the add slot must offer the full nine
		// pictures.
		App.photoPickLimit = 0; // no album opened since the app started
		DiscoveryFragment discovery = Robolectric.buildActivity(DiscoveryFragment.class).setup().get();
		discovery.findViewById(R.id.complain_suggest_layout).performClick();
		ComplainAndSuggestActivity complain = Robolectric.buildActivity(ComplainAndSuggestActivity.class,
				shadowOf(discovery).getNextStartedActivity()).setup().get();
		GridView grid = complain.findViewById(R.id.grid_view);
		// Builds the grid's first cell directly from the adapter, which with no selected pictures
		// is the add slot, and clicks it.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.addimage_layout).performClick();
		Intent picker = shadowOf(complain).getNextStartedActivityForResult().intent;
		assertEquals(PhotoAlbumShowActivity.class.getName(), picker.getComponent().getClassName());
		PhotoAlbumShowActivity album = Robolectric.buildActivity(PhotoAlbumShowActivity.class, picker).setup().get();
		// Nothing is selected yet, so the counter reads zero of nine.
		assertEquals("完成 0/9", ((TextView) album.findViewById(R.id.right_titlebar_tv)).getText().toString());
	}

	@Test
	public void shareToTheCircleBecomesADynamicAndIsReported() throws Exception {
		login(backend, "13800000001");
		// A share of type "4" with relationId 5, type 4 and module 3 must store a circle dynamic
		// carrying those values and report the share under three kinds before the screen closes.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent()
				.putExtra("share_type", "4").putExtra("mContent", "这家店的卤面不错").putExtra("relationId", 5)
				.putExtra("type", 4).putExtra("module", 3)).setup().get();
		share.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(() -> shares("platform6") == 1 && shares("other") == 1);
		assertEquals(1, shares("circle"));
		JsonObject dynamic = lastDynamic();
		assertEquals(4, dynamic.get("type").getAsInt());
		assertEquals(5, dynamic.get("relationId").getAsInt());
		assertEquals("这家店的卤面不错", dynamic.get("content").getAsString());
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareScreenPostsOnlyTheEditedTextOnceSendIsPressed() throws Exception {
		login(backend, "13800000001");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent()
				.putExtra("share_type", "4").putExtra("mContent", "这家店的卤面不错").putExtra("relationId", 5)
				.putExtra("type", 4)).setup().get();
		((EditText) share.findViewById(R.id.share_app_et)).setText("卤面要趁热吃");
		share.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(() -> shares("platform6") == 1 && shares("other") == 1);
		assertEquals(1, shares("circle"));
		assertEquals("卤面要趁热吃", lastDynamic().get("content").getAsString());
	}

	@Test
	public void sharingToAnAppTheDeviceLacksClosesWithoutReporting() throws Exception {
		login(backend, "13800000001");
		// Share types 1, 3, 6 and 7 with typeishadurl 0 each close the screen as soon as send is
		// pressed.
		for (String type : new String[] {"1", "3", "6", "7"}) {
			ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent()
					.putExtra("share_type", type).putExtra("mContent", "分享").putExtra("typeishadurl", 0)).setup().get();
			share.findViewById(R.id.right_titlebar_layout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(type, share.isFinishing());
		}
		// None of the four attempts may have stored a share.
		assertEquals(0, backend.list("discoverShares").size());
	}
}
