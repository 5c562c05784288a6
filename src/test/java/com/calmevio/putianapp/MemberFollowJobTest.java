/*
 * Exercises the following, fans, medals, experience and level screens against the backend test
 * data. Tests find rows by their shown text and answer dialogs by clicking their confirm button.
 * They then read the backend lists to see that each change reached the stored follow records. The
 * subscription helper looks up one follow record across two backend lists. The experience tests
 * show that a logged-out screen first starts login for a result, and loads once that result
 * arrives.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmevio.putianapp.activity.Level;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterExpActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterFansActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMedalActivity;
import com.calmevio.putianapp.ui.user.MyAttentActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Follows and fans; medals, experience and level. */
public class MemberFollowJobTest extends MemberBaseJobTest {

	/**
	 * Explicit intent for a screen, built on the Robolectric application context.
	 */
	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void myFollowsListUnfollowsAfterConfirming() throws Exception {
		login();
		emptyList("subscriptions");
		// Number of member 1's follow records before the unfollow; the final check expects exactly
		// one fewer.
		final int follows = followsWith("member_id", 1);
		final MyAttentActivity attent = Robolectric.buildActivity(MyAttentActivity.class).setup().get();
		final ListView list = (ListView) attent.findViewById(R.id.wk_list_view);
		waitFor(() -> viewWithText(list, "荔城小吃") != null && viewWithText(list, "湄洲岛人") != null);
		((android.view.View) viewWithText(list, "荔城小吃").getParent()).findViewById(R.id.attented_tv).performClick();
		Dialog confirm = shownDialogWith("确定取消关注该用户吗？");
		viewWithText(confirm.getWindow().getDecorView(), "确定").performClick();
		// The row disappearing shows that the list was refreshed after the unfollow.
		waitFor(() -> viewWithText(list, "荔城小吃") == null);
		assertEquals(follows - 1, followsWith("member_id", 1));
	}

	@Test
	public void ownPageFollowTabTurnsNoticesOffAndFansAreListed() throws Exception {
		login();
		emptyList("subscriptions");
		Intent intent = intent(PersonalCenterMainActivity.class);
		intent.putExtra("member_id", 1);
		// item 2 with member_id 1 opens the member's own page on its follow tab, where the setting
		// image appears once the tab's rows load.
		intent.putExtra("item", 2);
		final PersonalCenterMainActivity page = Robolectric.buildActivity(PersonalCenterMainActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.personal_guanzhu_item_image_setting) != null);
		page.findViewById(R.id.personal_guanzhu_item_image_setting).performClick();
		// The setting image opens a popup, and its notice entry leads to the dialog confirmed
		// next.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.show_personal_popup_text_notice).performClick();
		Dialog dialog = shownDialogWith("您的个人中心将不接收该惠友的知莆田、图秀莆田发帖消息哦！");
		viewWithText(dialog.getWindow().getDecorView(), "确定").performClick();
		// The wait reads this object's field again on every check, so it passes only when the
		// stored record itself is changed, not replaced.
		final JsonObject follow = subscription(1, 3);
		waitFor(() -> follow.get("receive_message").getAsInt() == 0);

		// The fans count opens the fans screen, which is built from the intent it started.
		page.findViewById(R.id.personal_main_text_fanssum).performClick();
		Intent fans = shadowOf(page).getNextStartedActivity();
		assertEquals(PersonalCenterFansActivity.class.getName(), fans.getComponent().getClassName());
		final PersonalCenterFansActivity fansPage = Robolectric.buildActivity(PersonalCenterFansActivity.class, fans).setup().get();
		final ListView fansList = (ListView) fansPage.findViewById(R.id.show_personal_fans_listview);
		waitFor(() -> viewWithText(fansList, "木兰溪畔") != null && viewWithText(fansList, "湄洲岛人") != null);
	}

	/**
	 * Searches "subscriptions" first and then "memberSubscribes" for the record of member
	 * following be, and returns the first match, or null when neither list has one.
	 */
	private JsonObject subscription(int member, int be) {
		com.google.gson.JsonArray all = new com.google.gson.JsonArray();
		all.addAll(backend.list("subscriptions"));
		all.addAll(backend.list("memberSubscribes"));
		for (com.google.gson.JsonElement e : all) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("member_id").getAsInt() == member && s.get("be_member_id").getAsInt() == be) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void medalsExperienceAndLevelShowTheMembersStanding() throws Exception {
		login();
		Intent intent = intent(PersonalCenterMedalActivity.class);
		intent.putExtra("be_member_id", 1);
		intent.putExtra("member_name", "13800000001");
		final PersonalCenterMedalActivity medals = Robolectric.buildActivity(PersonalCenterMedalActivity.class, intent).setup().get();
		// The medal details show the answer-accepted count for the member named in the intent.
		waitFor(() -> viewWithText(medals.findViewById(R.id.personal_medal_linear_medaldetails), "热心勋章：回答被采纳3次") != null);

		final PersonalCenterExpActivity exp = Robolectric.buildActivity(PersonalCenterExpActivity.class, intent(PersonalCenterExpActivity.class)).setup().get();
		final TextView expText = (TextView) exp.findViewById(R.id.personal_exp_text_exp);
		waitFor(() -> "260".equals(expText.getText().toString()));
		// 260 points plus the 740 still needed puts the next level at 1000.
		assertEquals("距离升级还差740经验值", ((TextView) exp.findViewById(R.id.personal_exp_text_disexp)).getText().toString());

		final Level level = Robolectric.buildActivity(Level.class, intent(Level.class)).setup().get();
		final ListView ranking = (ListView) level.findViewById(R.id.userLevel_lv);
		waitFor(() -> ranking.getAdapter().getCount() > 1);
		// The ranking's first row is expected to be a member other than the logged-in one.
		assertEquals("湄洲岛人", ((com.calmevio.putianapp.model.UserBO) ranking.getAdapter().getItem(0)).getUserName());
		// The level screen reports the same 740 gap that the experience screen does.
		assertEquals("距离下一等级还有740分", ((TextView) level.findViewById(R.id.tv_nextLevel)).getText().toString());
	}

	@Test
	public void experienceAsksForLoginWhenLoggedOut() {
		PersonalCenterExpActivity exp = Robolectric.buildActivity(PersonalCenterExpActivity.class, intent(PersonalCenterExpActivity.class)).setup().get();
		// With no user logged in, the screen starts another screen for a result instead of
		// loading.
		assertNotNull(shadowOf(exp).getNextStartedActivityForResult());
	}

	@Test
	public void experienceLoadsOnReturnFromLogin() throws Exception {
		PersonalCenterExpActivity exp = Robolectric.buildActivity(PersonalCenterExpActivity.class, intent(PersonalCenterExpActivity.class)).setup().get();
		Intent toLogin = shadowOf(exp).getNextStartedActivityForResult().intent;
		login();
		// Handing back RESULT_OK after logging in makes the screen load the experience it skipped,
		// 260.
		shadowOf(exp).receiveResult(toLogin, android.app.Activity.RESULT_OK, null);
		final TextView expText = (TextView) exp.findViewById(R.id.personal_exp_text_exp);
		waitFor(() -> "260".equals(expText.getText().toString()));
	}
}
