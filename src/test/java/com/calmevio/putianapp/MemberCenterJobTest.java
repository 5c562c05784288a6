package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.ui.user.MyTieziActivity;
import com.calmevio.putianapp.util.TencentTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the Me tab, and a member's home page with follow and its tabs. */
public class MemberCenterJobTest extends MemberBaseJobTest {

	private MainActivity openMeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nav_item_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void meTabShowsTheUserAndOpensItsRows() throws Exception {
		UserBO user = new UserBO();
		user.setUserId(1);
		user.setUserName("13800000001");
		TencentTokenStore.saveUser(RuntimeEnvironment.getApplication(), user, true);
		TencentTokenStore.saveUserName(RuntimeEnvironment.getApplication(), "13800000001");
		TencentTokenStore.savePassword(RuntimeEnvironment.getApplication(), "123456");
		final MainActivity main = openMeTab();
		final TextView coins = (TextView) main.findViewById(R.id.tv_userCoin);
		waitFor(() -> "120个".equals(coins.getText().toString()));
		assertEquals("第8名", ((TextView) main.findViewById(R.id.tv_userRanking)).getText().toString());
		assertEquals("粉丝2", ((TextView) main.findViewById(R.id.tv_fens)).getText().toString());
		assertEquals("莆田新人", ((TextView) main.findViewById(R.id.tv_userLevelName)).getText().toString());

		main.findViewById(R.id.tiezi_layout).performClick();
		assertEquals(MyTieziActivity.class.getName(), nextStarted(main));
	}

	@Test
	public void meTabAsksForLoginWhenLoggedOut() {
		MainActivity main = openMeTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_layout).getVisibility());
		main.findViewById(R.id.layout_collect).performClick();
		assertEquals(Login.class.getName(), nextStarted(main));
	}

	@Test
	public void memberPageShowsTheMemberAndFollowsOrUnfollows() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterMainActivity.class);
		intent.putExtra("member_id", 4);
		intent.putExtra("item", 1);
		final PersonalCenterMainActivity page = Robolectric.buildActivity(PersonalCenterMainActivity.class, intent).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.personal_main_text_username);
		waitFor(() -> "木兰溪畔".equals(name.getText().toString()));
		assertTrue(!page.isFinishing());
		TextView follow = (TextView) page.findViewById(R.id.personal_main_text_guanzhuta);
		assertEquals("关注", follow.getText().toString());
		assertEquals(1, ((ViewPager) page.findViewById(R.id.personal_main_viewpager_pager)).getCurrentItem());

		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("粉丝：1", ((TextView) page.findViewById(R.id.personal_main_text_fanssum)).getText().toString());
		assertEquals(1, countWith("memberSubscribes", "be_member_id", 4));
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		assertEquals(0, countWith("memberSubscribes", "be_member_id", 4));
	}
}
