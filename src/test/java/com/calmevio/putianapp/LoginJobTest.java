/*
 * Tests login, two registration flows and password reset through Robolectric against the test
 * backend. A Before method clears the app's static user and session so each test starts logged
 * out. Each flow clicks a control, checks which activity was started next, then builds that
 * activity itself, from the started Intent where extras matter. SMS codes are read from the
 * backend's smsCodes list, and the static toast helper reads the message from the app's own toast
 * layout, so it can be compared with server and resource texts. Results are checked both on screen
 * and in the backend's user records.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevio.putianapp.activity.FindPassword;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.Register;
import com.calmevio.putianapp.activity.RegisterFirst;
import com.calmevio.putianapp.activity.RegisterResult;
import com.calmevio.putianapp.activity.RegisterSecond;
import com.calmevio.putianapp.activity.UserRule;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register in three steps, reset a forgotten password. */
public class LoginJobTest extends BackendTestBase {

	/**
	 * The Robolectric application, used to read string resources, grant permissions and open
	 * TencentTokenStore.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedOut() {
		// App keeps the user and session in static fields that outlive a test, so they are cleared
		// before each one.
		App.currentUser = null;
		App.sessionKey = null;
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	static String toast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// The app's toasts carry a custom view, so the text is read from its
		// custom1_toast_text_msg view. The result is null when no toast was shown, the toast has
		// no view, or that text view is missing.
		TextView text = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.custom1_toast_text_msg);
		return text == null ? null : text.getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the first stored code for this phone and kind ("register" or "forget"), or null
	 * until the backend has issued one.
	 */
	private String smsCode(String tel, String kind) {
		for (JsonElement e : backend.list("smsCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("tel").getAsString().equals(tel) && c.get("kind").getAsString().equals(kind)) {
				return c.get("code").getAsString();
			}
		}
		return null;
	}

	/**
	 * Builds a fresh Login screen, fills in both fields and clicks; it does not wait, so callers
	 * wait for finishing or a toast.
	 */
	private Login login(String name, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_account_et, name);
		type(login, R.id.login_password_et, password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void userLogsInAndIsRemembered() throws Exception {
		Login login = login("13800000001", "123456");
		waitFor(login::isFinishing);
		assertEquals(1, App.currentUser.getUserId());
		assertEquals(App.currentUser.getSessionKey(), App.sessionKey);
		// The remembered user, user name and MD5 of the password must all be kept by
		// TencentTokenStore, not only in App.
		assertEquals(1, TencentTokenStore.getUser(app).getUserId());
		assertTrue(TencentTokenStore.getUser(app).isRemember());
		assertEquals("13800000001", TencentTokenStore.getUserName(app));
		assertEquals(Md5Util.md5("123456"), TencentTokenStore.getPassword(app));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
		Login login = login("13800000001", "654321");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		// After a wrong password the screen stays open and no user is set.
		assertTrue(!login.isFinishing() && App.currentUser == null);

		login("13800000001", "");
		// Empty fields are checked on the screen before any request, so the toast is asserted at
		// once. An empty password and an empty account each get their own resource message.
		assertEquals(app.getString(R.string.screens_login_need_password), toast());
		login("", "123456");
		assertEquals(app.getString(R.string.screens_login_need_account), toast());
		assertNull(App.currentUser);
	}

	@Test
	public void messagesTabAsksForLoginAndOpensAfterIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nav_item_msg).performClick();
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), started.getComponent().getClassName());
		Login login = login("13800000001", "123456");
		waitFor(login::isFinishing);
		// Sending RESULT_OK back should make the main screen switch to the messages tab, index 2
		// in NavFragment.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		com.calmevio.putianapp.ui.main.NavFragment nav = (com.calmevio.putianapp.ui.main.NavFragment)
				main.getSupportFragmentManager().findFragmentById(R.id.fag_nav);
		waitFor(() -> nav.getCurrentIndex() == 2);
	}

	@Test
	public void newUserRegistersInThreeStepsWithAnInviter() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_register_tv).performClick();
		assertEquals(RegisterFirst.class.getName(), nextStarted(login));

		RegisterFirst first = Robolectric.buildActivity(RegisterFirst.class).setup().get();
		first.findViewById(R.id.register_rule_tv).performClick();
		assertEquals(UserRule.class.getName(), nextStarted(first));
		UserRule rule = Robolectric.buildActivity(UserRule.class).setup().get();
		// The user agreement is the content of the first appBase entry, shown in the rule screen's
		// textcon view once it loads.
		String agreement = backend.list("appBase").get(0).getAsJsonObject().get("content").getAsString();
		waitFor(() -> agreement.equals(((TextView) rule.findViewById(R.id.textcon)).getText().toString()));

		type(first, R.id.register_phone_et, "13900000009");
		first.findViewById(R.id.register_get_code_btn).performClick();
		// Asking for a code makes the backend store one under this phone and kind "register"; the
		// test reads it there instead of from an SMS.
		waitFor(() -> smsCode("13900000009", "register") != null);
		type(first, R.id.register_code_et, smsCode("13900000009", "register"));
		((android.widget.CheckBox) first.findViewById(R.id.register_agree_cb)).setChecked(true);
		first.findViewById(R.id.register_next_btn).performClick();
		waitFor(first::isFinishing);
		// Step one passes its data to step two through this Intent, so step two is built from it.
		Intent toSecond = shadowOf(first).getNextStartedActivity();
		assertEquals(RegisterSecond.class.getName(), toSecond.getComponent().getClassName());

		// Grants the accounts and contacts permissions before the second step starts, so the
		// screen finds them already granted.
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.READ_CONTACTS);
		RegisterSecond second = Robolectric.buildActivity(RegisterSecond.class, toSecond).setup().get();
		type(second, R.id.user_name_et, "putian9");
		type(second, R.id.user_password_et, "abc12345");
		second.findViewById(R.id.next_register_btn).performClick();
		waitFor(second::isFinishing);
		// The new user record must hold the phone from step one and the MD5 of the password, and
		// it must be the one now logged in.
		JsonObject user = backend.findUser("putian9");
		assertEquals("13900000009", user.get("userTel").getAsString());
		assertEquals(Md5Util.md5("abc12345"), user.get("passWord").getAsString());
		assertEquals(user.get("userId").getAsInt(), App.currentUser.getUserId());
		Intent toResult = shadowOf(second).getNextStartedActivity();
		assertEquals(RegisterResult.class.getName(), toResult.getComponent().getClassName());

		RegisterResult result = Robolectric.buildActivity(RegisterResult.class, toResult).setup().get();
		// Step three names an inviter by phone number; the backend stores it as inviteUser and
		// credits the inviter.
		type(result, R.id.user_phone_et, "13800000002");
		result.findViewById(R.id.result_btn).performClick();
		waitFor(result::isFinishing);
		assertEquals("13800000002", backend.findUser("putian9").get("inviteUser").getAsString());
		// The inviter 13800000002 is expected to hold 45 coins after the invitation.
		assertEquals("45", backend.findUser("13800000002").get("discountCoin").getAsString());
		assertEquals(MainActivity.class.getName(), nextStarted(result));
	}

	@Test
	public void registrationRefusesAWrongCodeAndAWeakPassword() throws Exception {
		RegisterFirst first = Robolectric.buildActivity(RegisterFirst.class).setup().get();
		type(first, R.id.register_phone_et, "13800000001");
		first.findViewById(R.id.register_get_code_btn).performClick();
		// A phone that is already registered is refused when a code is asked for.
		waitFor(() -> "该手机号已注册".equals(toast()));
		type(first, R.id.register_phone_et, "13900000008");
		// No code was asked for 13900000008, so "000000" cannot match and "验证码错误" is expected.
		type(first, R.id.register_code_et, "000000");
		((android.widget.CheckBox) first.findViewById(R.id.register_agree_cb)).setChecked(true);
		first.findViewById(R.id.register_next_btn).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(!first.isFinishing());

		// Starts step two with a made-up tel and verificationCode extras, bypassing step one, to
		// test only its password check.
		Intent intent = new Intent(app, RegisterSecond.class).putExtra("tel", "13900000008").putExtra("verificationCode", "1");
		RegisterSecond second = Robolectric.buildActivity(RegisterSecond.class, intent).setup().get();
		type(second, R.id.user_name_et, "putian8");
		type(second, R.id.user_password_et, "12345678");
		second.findViewById(R.id.next_register_btn).performClick();
		// An all-digit password is refused on the screen without waiting, and no user is created.
		assertEquals("密码必须数字、字符组合", toast());
		assertNull(backend.findUser("putian8"));
	}

	@Test
	public void oneScreenRegisterIsReachedFromLogin() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_quick_register_tv).performClick();
		assertEquals(Register.class.getName(), nextStarted(login));
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		type(register, R.id.phone_number_et, "13900000007");
		register.findViewById(R.id.get_code_btn).performClick();
		waitFor(() -> smsCode("13900000007", "register") != null);
		type(register, R.id.user_name_et, "小林");
		type(register, R.id.user_password_et, "abc12345");
		type(register, R.id.phone_code_et, smsCode("13900000007", "register"));
		type(register, R.id.invite_phone_et, "13800000001");
		((android.widget.CheckBox) register.findViewById(R.id.registercheck)).setChecked(true);
		register.findViewById(R.id.submit_register_btn).performClick();
		waitFor(() -> backend.findUser("小林") != null);
		assertEquals("13900000007", backend.findUser("小林").get("userTel").getAsString());
		// Naming 13800000001 as inviter raises that user's balance to 130.
		assertEquals("130", backend.findUser("13800000001").get("discountCoin").getAsString());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_forget_tv).performClick();
		assertEquals(FindPassword.class.getName(), nextStarted(login));

		FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
		type(find, R.id.phone_number_et, "13800000002");
		find.findViewById(R.id.get_code_btn).performClick();
		waitFor(() -> smsCode("13800000002", "forget") != null);
		// Picks a code sure to be wrong: if the real one is "000000" it types "111111", otherwise
		// "000000".
		type(find, R.id.phone_code_et, "000000".equals(smsCode("13800000002", "forget")) ? "111111" : "000000");
		type(find, R.id.et_passWord, "newpass88");
		type(find, R.id.et_passWord_again, "newpass88");
		find.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "验证码错误".equals(toast()));

		// Retyping the real code with the same new password lets the reset go through and the
		// screen finish.
		type(find, R.id.phone_code_et, smsCode("13800000002", "forget"));
		find.findViewById(R.id.confirm_btn).performClick();
		waitFor(find::isFinishing);
		// The backend stores the new password as its MD5 hash.
		assertEquals(Md5Util.md5("newpass88"), backend.findUser("13800000002").get("passWord").getAsString());
	}
}
