/*
 * Drives the "me" tab, member home pages, the ranking list, a stale session and a coin gift in
 * Robolectric against the test backend. Logged-in tests either call login or seed
 * TencentTokenStore so the app logs itself in at start. Assertions read both the screens and
 * backend records such as user coins and follow rows. The fragment helpers search the page's
 * support fragments to reach the list inside each tab.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.CoinGiveActivity;
import com.calmevio.putianapp.activity.Level;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.UserDiscount;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterShowPutianFragment;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterZhiPutianFragment;
import com.calmevio.putianapp.ui.user.MyAttentActivity;
import com.calmevio.putianapp.ui.user.MyCollectActivity;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;
import com.calmevio.putianapp.ui.user.MyVideoActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.ui.user.MyTieziActivity;
import com.calmevio.putianapp.util.TencentTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The Me tab, and a member's home page with follow and its tabs; a stale session and a refused gift. */
public class MemberCenterJobTest extends MemberBaseJobTest {

	/**
	 * Builds MainActivity with no login and switches to the "me" tab.
	 */
	private MainActivity openMeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nav_item_me).performClick();
		// Idling the main looper lets the tab switch and its fragment run before the caller
		// inspects views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void meTabShowsTheUserAndOpensItsRows() throws Exception {
		// A saved user with name and password makes the app log in when MainActivity starts,
		// instead of the test calling login.
		UserBO user = new UserBO();
		user.setUserId(1);
		user.setUserName("13800000001");
		TencentTokenStore.saveUser(RuntimeEnvironment.getApplication(), user, true);
		TencentTokenStore.saveUserName(RuntimeEnvironment.getApplication(), "13800000001");
		TencentTokenStore.savePassword(RuntimeEnvironment.getApplication(), "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the tab asks for the user with the session that the start's login brings
		waitFor(() -> App.sessionKey != null && !App.sessionKey.isEmpty());
		main.findViewById(R.id.nav_item_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView coins = (TextView) main.findViewById(R.id.tv_userCoin);
		// The coin text is the last value polled; once it shows, the ranking, fans and level
		// fields are asserted directly.
		waitFor(() -> "120个".equals(coins.getText().toString()));
		assertEquals("第8名", ((TextView) main.findViewById(R.id.tv_userRanking)).getText().toString());
		assertEquals("粉丝2", ((TextView) main.findViewById(R.id.tv_fens)).getText().toString());
		assertEquals("莆田新人", ((TextView) main.findViewById(R.id.tv_userLevelName)).getText().toString());

		// rows and screens are parallel arrays: the click on rows[i] must start screens[i]. The
		// ranking text itself acts as the row into Level.
		int[] rows = {R.id.tiezi_layout, R.id.layout_collect, R.id.layout_discount, R.id.layout_disountCoin,
				R.id.video_layout, R.id.attent_layout, R.id.tv_userRanking};
		Class<?>[] screens = {MyTieziActivity.class, MyCollectActivity.class, UserDiscount.class, MyHuibiActivity.class,
				MyVideoActivity.class, MyAttentActivity.class, Level.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// nextStarted consumes each intent, so every pass checks only the screen started by
			// its own click.
			assertEquals(screens[i].getName(), nextStarted(main));
		}
	}

	@Test
	public void meTabAsksForLoginWhenLoggedOut() {
		MainActivity main = openMeTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_layout).getVisibility());
		main.findViewById(R.id.layout_collect).performClick();
		// While logged out, a row that needs a user leads to Login instead of its own screen.
		assertEquals(Login.class.getName(), nextStarted(main));
	}

	@Test
	public void memberPageShowsTheMemberItsTabsAndFollowsOrUnfollows() throws Exception {
		login();
		emptyList("posts");
		emptyList("questions");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterMainActivity.class);
		intent.putExtra("member_id", 3);
		// The "item" extra picks the starting tab; 1 selects the second page, as the assertion on
		// the pager checks.
		intent.putExtra("item", 1);
		final PersonalCenterMainActivity page = Robolectric.buildActivity(PersonalCenterMainActivity.class, intent).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.personal_main_text_username);
		waitFor(() -> "荔城小吃".equals(name.getText().toString()));
		assertEquals(1, ((ViewPager) page.findViewById(R.id.personal_main_viewpager_pager)).getCurrentItem());
		final ListView posts = tabList(page, PersonalCenterShowPutianFragment.class);
		final ListView questions = tabList(page, PersonalCenterZhiPutianFragment.class);
		// rows is polled for both tabs because each tab loads its list independently.
		waitFor(() -> rows(posts) == 3 && rows(questions) == 1);

		final TextView follow = (TextView) page.findViewById(R.id.personal_main_text_guanzhuta);
		// Member 3 is already followed, so the button first offers to unfollow.
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		// The fan count drops to 1 after the unfollow.
		assertEquals("粉丝：1", ((TextView) page.findViewById(R.id.personal_main_text_fanssum)).getText().toString());
		// followsWith counts follow rows that name member 3: one after the unfollow, then two once
		// the member is followed again.
		assertEquals(1, followsWith("be_member_id", 3));
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals(2, followsWith("be_member_id", 3));
	}

	@Test
	public void memberPageOpenedForAnotherMemberListsThatMembersPosts() throws Exception {
		login();
		emptyList("posts");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterMainActivity.class);
		intent.putExtra("member_id", 3);
		// The controller is kept so a second intent can be delivered to the same activity
		// instance.
		org.robolectric.android.controller.ActivityController<PersonalCenterMainActivity> controller =
				Robolectric.buildActivity(PersonalCenterMainActivity.class, intent).setup();
		final PersonalCenterMainActivity page = controller.get();
		final TextView name = (TextView) page.findViewById(R.id.personal_main_text_username);
		waitFor(() -> "荔城小吃".equals(name.getText().toString()) && postRows(page) == 3);
		Intent other = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterMainActivity.class);
		other.putExtra("member_id", 5);
		// newIntent reuses the page, so both the name and the posts list must be reloaded for
		// member 5 rather than kept from member 3.
		controller.newIntent(other);
		waitFor(() -> "湄洲岛人".equals(name.getText().toString()) && postRows(page) == 2);
	}

	/** The rows of the posts tab on show, or -1 while it has no view. */
	private static int postRows(PersonalCenterMainActivity page) {
		// The returned -1 lets waitFor keep polling while the posts fragment has no view, instead
		// of failing on a null.
		for (android.support.v4.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PersonalCenterShowPutianFragment && fragment.getView() != null) {
				return rows((ListView) fragment.getView().findViewById(R.id.personal_listview));
			}
		}
		return -1;
	}

	/**
	 * Returns the list of the first fragment of the given class, or null if none exists. The
	 * fragment must already have a view.
	 */
	private static ListView tabList(PersonalCenterMainActivity page, Class<?> tab) {
		for (android.support.v4.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.personal_listview);
			}
		}
		return null;
	}

	@Test
	public void aFooterTapWhileTheRankingsNextPageLoadsLoadsItOnce() throws Throwable {
		// Fifteen extra profiles (ids 101 to 115) push the ranking past one page of 10.
		for (int id = 101; id <= 115; id++) {
			com.google.gson.JsonObject profile = new com.google.gson.JsonObject();
			profile.addProperty("member_id", id);
			backend.list("memberProfiles").add(profile);
		}
		Level level = Robolectric.buildActivity(Level.class).setup().get();
		final ListView list = (ListView) level.findViewById(R.id.userLevel_lv);
		waitFor(() -> rows(list) == 10);
		// the page's request waits behind other work, as on a slow network, while the footer is tapped again
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.list_footer);
		// Both taps land while the first page request is still held, so the second tap meets a
		// load already in progress.
		whileTasksWait(() -> {
			footer.performClick();
			footer.performClick();
		});
		// Twenty rows means page two was appended once; a second load would add rows beyond 20 or
		// repeat ranks.
		assertEquals(20, rows(list));
		for (int i = 0; i < 20; i++) {
			// Ranks must run 1 to 20 with no gap or repeat across the page boundary.
			assertEquals(i + 1, ((UserBO) list.getAdapter().getItem(i)).getUserRanking());
		}
	}

	@Test
	public void aListWithAnUnknownSessionSendsTheUserToLogin() throws Exception {
		UserBO stale = new UserBO();
		stale.setUserId(1);
		App.currentUser = stale;
		// The session key is set directly and is unknown to the backend, so the first list request
		// is rejected.
		App.sessionKey = "expired";
		MyAttentActivity attent = Robolectric.buildActivity(MyAttentActivity.class).setup().get();
		// The redirect to Login follows a server reply, so the test waits for an activity to be
		// started.
		waitFor(() -> shadowOf(attent).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), nextStarted(attent));
	}

	@Test
	public void aGiftToAnUnknownPhoneIsRefusedAndCoinsStay() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinGiveActivity.class);
		intent.putExtra("gold_give_num", 3);
		CoinGiveActivity give = Robolectric.buildActivity(CoinGiveActivity.class, intent).setup().get();
		// The give button reveals the form whose phone and amount fields are filled next.
		give.findViewById(R.id.coin_give_btn_give).performClick();
		((EditText) give.findViewById(R.id.coin_give_edit_givephone)).setText("13900000009");
		((EditText) give.findViewById(R.id.coin_give_edit_givenum)).setText("10");
		give.findViewById(R.id.coin_give_btn_confirm).performClick();
		// The gift goes through only after the confirmation dialog is accepted.
		confirm("确定赠送？");
		waitFor(() -> ShadowToast.getLatestToast() != null && viewWithText(ShadowToast.getLatestToast().getView(), "该手机号未注册") != null);
		// The refused gift leaves 120 coins both in the backend record and in App.currentUser.
		assertEquals("120", backend.findUser(1).get("discountCoin").getAsString());
		assertEquals("120", App.currentUser.getDiscountCoin());
	}
}
