package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.util.TencentTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** A remembered user is logged in at start, then push registration and the unread badge follow. */
public class AccountJobTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private void remember(String userName, String password) {
		UserBO user = new UserBO();
		user.setUserId(1);
		user.setUserName(userName);
		TencentTokenStore.saveUser(app, user, true);
		TencentTokenStore.saveUserName(app, userName);
		TencentTokenStore.savePassword(app, password);
	}

	@Test
	public void rememberedUserIsLoggedInRegistersPushAndSeesUnreadCount() throws Exception {
		remember("13800000001", "123456");
		App.registrationId = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final NavFragment nav = (NavFragment) main.getSupportFragmentManager().findFragmentById(R.id.fag_nav);
		waitFor(() -> App.currentUser.getSessionKey() != null && nav.getMsgCount() == 2);
		assertEquals(App.currentUser.getSessionKey(), App.sessionKey);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		final String id = JPushInterface.getRegistrationID(app);
		assertNotNull(id);
		waitFor(() -> backend.findUser("13800000001").has("registrationID"));
		assertEquals(id, backend.findUser("13800000001").get("registrationID").getAsString());
	}

	@Test
	public void failedAutoLoginClearsTheStoredUser() throws Exception {
		remember("13800000001", "wrong");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> TencentTokenStore.getUserName(app).isEmpty());
		assertTrue(TencentTokenStore.getUser(app).getUserId() <= 0);
	}

	@Test
	public void loggedInUserOpensTheMessagesTab() throws Exception {
		remember("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentUser.getSessionKey() != null);
		NavFragment nav = (NavFragment) main.getSupportFragmentManager().findFragmentById(R.id.fag_nav);
		main.findViewById(R.id.nav_item_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, nav.getCurrentIndex());
		assertTrue(nav.getMsgFragment().isAdded());
	}
}
