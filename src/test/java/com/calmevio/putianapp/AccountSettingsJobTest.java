/*
 * These Robolectric tests cover the account and settings screens, run against the backend from
 * BackendTestBase. The @Before method logs user 1 in with a real request and stores the user,
 * session key and credentials as the app does, so every test begins logged in. The helpers open
 * screens the way a user does: click a row, take the intent the shadow activity recorded, assert
 * its target class, and build that activity from the same intent. Assertions compare the backend's
 * stored user record with App's static user and the locally stored copy. Two tests hold the
 * backend's lock while closing a screen, so its reply lands only after the screen is gone.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevio.putianapp.activity.AccountSettings;
import com.calmevio.putianapp.activity.ChangePassword;
import com.calmevio.putianapp.activity.Feedback;
import com.calmevio.putianapp.activity.FindPassword;
import com.calmevio.putianapp.activity.HelpTheNovice;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ModifyNickName;
import com.calmevio.putianapp.activity.NewPassword;
import com.calmevio.putianapp.activity.Notification;
import com.calmevio.putianapp.activity.PrivacyPolicy;
import com.calmevio.putianapp.activity.Setting;
import com.calmevio.putianapp.activity.UserSign;
import com.calmevio.putianapp.cropImage.CropImageActivity;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.SlipButton;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Account settings (password, nickname, signature, avatar), log out, app settings and its links. */
public class AccountSettingsJobTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs user 1 in through the backend, as Login does. */
	@Before
	public void loggedIn() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", "13800000001");
		params.put("passWord", Md5Util.md5("123456"));
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin);
		App.currentUser = ApiHelper.fromJson(ApiHelper.parseResult(reply).getResultData(), UserBO.class);
		App.sessionKey = App.currentUser.getSessionKey();
		TencentTokenStore.saveUser(app, App.currentUser, true);
		TencentTokenStore.saveUserName(app, "13800000001");
		TencentTokenStore.savePassword(app, "123456");
	}

	/**
	 * Casts the found view, so id must name an EditText on that screen.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The target class is asserted before building the screen, so wrong navigation fails at the
	 * click rather than later.
	 */
	private <T extends Activity> T openFrom(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The Me tab of the main screen, where the account rows start. */
	private com.calmevio.putianapp.ui.main.MeFragment meTab() throws Exception {
		// Building MainActivity runs its start-up work, including the message count request that
		// the wait below depends on.
		com.calmevio.putianapp.ui.MainActivity main = Robolectric.buildActivity(com.calmevio.putianapp.ui.MainActivity.class).setup().get();
		com.calmevio.putianapp.ui.main.NavFragment nav = (com.calmevio.putianapp.ui.main.NavFragment)
				main.getSupportFragmentManager().findFragmentById(R.id.fag_nav);
		// the start's auto-login is done once the unread count (two for user 1) is in
		waitFor(() -> nav.getMsgCount() == 2);
		main.findViewById(R.id.nav_item_me).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// and the tab's own profile refresh is in (arriving after a log-out, it would set the user again)
		final TextView fans = nav.getMeFragment().getView().findViewById(R.id.tv_fens);
		waitFor(() -> fans.getText().length() > 0);
		return nav.getMeFragment();
	}

	/**
	 * Fragments start activities through their host, so the recorded intent is read from the
	 * fragment's activity.
	 */
	private <T extends Activity> T openFromMeTab(int row, Class<T> screen) throws Exception {
		com.calmevio.putianapp.ui.main.MeFragment me = meTab();
		me.getView().findViewById(row).performClick();
		Intent intent = shadowOf(me.getActivity()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Calls onTouch directly with a down at (1, 1) and an up at the far edge: the bitmap's width
	 * to switch on, or x = 1 to switch off. For example, a 60-pixel-wide bitmap releases at x =
	 * 60.
	 */
	private static void slide(SlipButton button, boolean on) {
		float x = on ? button.openBitmap.getWidth() : 1;
		button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
	}

	@Test
	public void passwordIsChangedFromAccountSettings() throws Exception {
		AccountSettings settings = openFromMeTab(R.id.layout_accountSet, AccountSettings.class);
		ChangePassword change = openFrom(settings, R.id.account_password_tv, ChangePassword.class);
		// Tries a wrong old password first and waits for the error toast, then retries with the
		// right one while the new-password fields stay filled.
		type(change, R.id.et_old_pwd, "wrong1234");
		type(change, R.id.et_new_pwd, "abcd5678");
		type(change, R.id.et_new_again_pwd, "abcd5678");
		change.findViewById(R.id.tv_post).performClick();
		waitFor(() -> "原密码错误".equals(LoginJobTest.toast()));
		type(change, R.id.et_old_pwd, "123456");
		change.findViewById(R.id.tv_post).performClick();
		waitFor(change::isFinishing);
		// The backend keeps the MD5 of the new password, and the local store now holds the same
		// hash.
		assertEquals(Md5Util.md5("abcd5678"), backend.findUser(1).get("passWord").getAsString());
		assertEquals(Md5Util.md5("abcd5678"), TencentTokenStore.getPassword(app));
	}

	@Test
	public void newPasswordIsSetWithTheSmsCodeItIsGiven() throws Exception {
		FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
		type(find, R.id.phone_number_et, "13800000002");
		find.findViewById(R.id.get_code_btn).performClick();
		// Waits for the backend to record an SMS code, then builds NewPassword directly with the
		// phone and that code, as the verification step would pass them.
		waitFor(() -> backend.list("smsCodes").size() > 0);
		Intent intent = new Intent(app, NewPassword.class).putExtra("phone_number_et", "13800000002")
				.putExtra("verificationCode", backend.list("smsCodes").get(0).getAsJsonObject().get("code").getAsString());
		NewPassword reset = Robolectric.buildActivity(NewPassword.class, intent).setup().get();
		type(reset, R.id.et_password, "newpass88");
		type(reset, R.id.et_again_password, "newpass88");
		reset.findViewById(R.id.btn_confirm).performClick();
		// Either toast ends the wait; the backend's stored hash decides whether the reset
		// happened.
		waitFor(() -> "密码重置成功".equals(LoginJobTest.toast()) || "请先验证手机号".equals(LoginJobTest.toast()));
		assertEquals(Md5Util.md5("newpass88"), backend.findUser("13800000002").get("passWord").getAsString());
	}

	@Test
	public void nicknameIsChangedOnceAndSignatureIsSaved() throws Exception {
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
		settings.findViewById(R.id.account_nickname_tv).performClick();
		// The nickname screen is started asynchronously, so the test waits for the intent rather
		// than reading it right after the click.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// Before any change, the nickname is still the phone number.
		assertEquals("13800000001", intent.getStringExtra("nickname"));
		ModifyNickName modify = Robolectric.buildActivity(ModifyNickName.class, intent).setup().get();
		type(modify, R.id.namecon, "莆田小王");
		modify.findViewById(R.id.comfirm_btn).performClick();
		waitFor(modify::isFinishing);
		assertEquals("莆田小王", backend.findUser(1).get("userName").getAsString());
		assertEquals("莆田小王", TencentTokenStore.getUserName(app));
		// A second attempt is refused with a toast, because the nickname can be changed only once.
		settings.findViewById(R.id.account_nickname_tv).performClick();
		waitFor(() -> "昵称只能修改一次".equals(LoginJobTest.toast()));

		UserSign sign = openFrom(settings, R.id.account_sign_tv, UserSign.class);
		type(sign, R.id.et_sign, "周末去湄洲岛");
		sign.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(sign::isFinishing);
		assertEquals("周末去湄洲岛", backend.findUser(1).get("userSign").getAsString());
		// The signature must reach both the backend record and App.currentUser.
		assertEquals("周末去湄洲岛", App.currentUser.getUserSign());
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
		settings.findViewById(R.id.account_avatar_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the picker with a content URI; settings then asks for a crop of that image.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

		// The cropper writes to its folder on external storage, which a new device doesn't have yet.
		ByteArrayOutputStream picked = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picked);
		// A blank 400 by 400 PNG is registered as the content of the crop intent's URI, so the
		// cropper has an image to read.
		shadowOf(app.getContentResolver()).registerInputStream(crop.intent.getData(), new ByteArrayInputStream(picked.toByteArray()));
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.ok_btn).performClick();
		// Hands the cropper's own result intent back to settings, which then uploads the crop.
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// The avatar address changes to an uploaded file path once the upload is stored.
		waitFor(() -> backend.findUser(1).get("userAvatar").getAsString().contains("/files/"));
		// The backend serves the kept upload, the cropped JPEG, at the avatar's address.
		InputStream served = new URL(backend.findUser(1).get("userAvatar").getAsString()).openStream();
		assertTrue(served.read() == 0xff && served.read() == 0xd8);
		served.close();
		// After the upload, App.currentUser and the stored user must both carry the backend's
		// avatar address.
		waitFor(() -> backend.findUser(1).get("userAvatar").getAsString().equals(App.currentUser.getUserAvatar()));
		assertEquals(App.currentUser.getUserAvatar(), TencentTokenStore.getUser(app).getUserAvatar());
	}

	@Test
	public void logOutForgetsTheUser() throws Exception {
		Setting setting = openFromMeTab(R.id.layout_setting, Setting.class);
		TextView login = (TextView) setting.findViewById(R.id.tv_login);
		assertEquals("退出登录", login.getText().toString());
		// Logging out finishes the screen immediately, so the assertions need no wait.
		login.performClick();
		assertTrue(setting.isFinishing());
		assertNull(App.currentUser);
		// The stored user is reset to one with id 0 rather than removed, and the stored user name
		// becomes empty.
		assertEquals(0, TencentTokenStore.getUser(app).getUserId());
		assertEquals("", TencentTokenStore.getUserName(app));

		// After logging out, account settings redirect to Login, Setting shows the log-in label,
		// and the notification row also asks for login.
		AccountSettings account = Robolectric.buildActivity(AccountSettings.class).setup().get();
		assertEquals(Login.class.getName(), nextStarted(account));
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("点击登录", ((TextView) again.findViewById(R.id.tv_login)).getText().toString());
		again.findViewById(R.id.layout_notification).performClick();
		assertEquals(Login.class.getName(), nextStarted(again));
	}

	@Test
	public void appSettingsSwitchPushClearCacheAndSetNotifications() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Sliding the push switch off must clear the stored push setting.
		slide((SlipButton) setting.findViewById(R.id.public_btn), false);
		assertFalse(TencentTokenStore.isPushEnabled(app));

		// Creates an empty file in the cache directory that clearing the cache must delete.
		File cached = new File(app.getCacheDir(), "picture.cache");
		new FileOutputStream(cached).close();
		setting.findViewById(R.id.layout_cache).performClick();
		waitFor(() -> "清除缓存成功".equals(LoginJobTest.toast()));
		assertFalse(cached.exists());

		setting.findViewById(R.id.layout_update).performClick();
		// Whether a toast or an update dialog appears depends on the version the backend reports;
		// either ends the wait.
		waitFor(() -> "目前版本已经是最新版本".equals(LoginJobTest.toast()) || shownDialogWith("最新版本3.0.1是否更新？") != null);

		Notification notification = openFrom(setting, R.id.layout_notification, Notification.class);
		// Waiting for the progress layout to leave ensures the notification settings have loaded
		// before a switch is changed.
		waitFor(() -> notification.findViewById(R.id.progress_layout).getVisibility() != android.view.View.VISIBLE);
		slide((SlipButton) notification.findViewById(R.id.btn_huodong), false);
		waitFor(() -> backend.findUser(1).has("notification")
				&& backend.findUser(1).getAsJsonObject("notification").get("activity").getAsInt() == 0);
		// answer is still 1, so only the switched activity setting changed.
		assertEquals(1, backend.findUser(1).getAsJsonObject("notification").get("answer").getAsInt());
	}

	@Test
	public void leavingNotificationsBeforeTheirSettingsArriveKeepsTheAppRunning() throws Exception {
		// While this block holds the backend's lock, the screen is taken through pause, stop and
		// destroy before any reply is handled.
		synchronized (backend) {
			// the backend answers only after the screen is closed
			Robolectric.buildActivity(Notification.class).setup().pause().stop().destroy();
		}
		// The test passes if the held reply is then processed with the screen gone and nothing
		// fails.
		repliesIn();
	}

	@Test
	public void leavingSettingsBeforeTheUpdateReplyShowsNoUpdateDialog() throws Exception {
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		// Snapshots the existing loopers so that the thread started by the update check can be
		// spotted as a new one.
		List<Looper> before = new ArrayList<Looper>(ShadowLooper.getAllLoopers());
		Looper check = null;
		synchronized (backend) {
			// the backend answers only after the screen is closed
			controller.get().findViewById(R.id.layout_update).performClick();
			// Polls every 10 ms for up to 30 seconds; check stays null until a looper missing from
			// the snapshot appears.
			for (long end = System.currentTimeMillis() + 30000; check == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
				for (Looper looper : ShadowLooper.getAllLoopers()) {
					check = before.contains(looper) ? check : looper;
				}
			}
			controller.pause().stop().destroy();
		}
		// Waits up to 30 seconds for the update check's thread to finish handling the late reply,
		// then expects no dialog naming the backend's version.
		check.getThread().join(30000);
		assertNull(shownDialogWith("最新版本" + backend.data("version").get("name").getAsString() + "是否更新？"));
	}

	@Test
	public void settingsLinksSendFeedbackAndShowHelpAndPrivacy() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		Feedback feedback = openFrom(setting, R.id.layout_suggest, Feedback.class);
		type(feedback, R.id.et_feedback, "希望增加夜间模式");
		feedback.findViewById(R.id.right_titlebar_layout).performClick();
		waitFor(feedback::isFinishing);
		// The first feedback record must hold the typed text and user 1's id.
		JsonObject sent = backend.list("feedback").get(0).getAsJsonObject();
		assertEquals("希望增加夜间模式", sent.get("desc").getAsString());
		assertEquals(1, sent.get("userId").getAsInt());

		HelpTheNovice help = openFrom(setting, R.id.layout_help, HelpTheNovice.class);
		// The help screen must show the content of the backend's appBase entry at index 1.
		String text = backend.list("appBase").get(1).getAsJsonObject().get("content").getAsString();
		waitFor(() -> text.equals(((TextView) help.findViewById(R.id.textcon)).getText().toString()));

		PrivacyPolicy privacy = openFrom(setting, R.id.layout_policy, PrivacyPolicy.class);
		// Takes the URL the privacy WebView loaded, fetches that page over the network and checks
		// it for the expected character-reference sequence.
		String url = shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl();
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains("&#38544;&#31169;&#25919;&#31574;"));
	}
}
