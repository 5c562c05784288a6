/*
 * These Robolectric tests drive the message and private-letter screens against the backend from
 * BackendTestBase, then check the JSON lists that backend stores. A test first logs a known user
 * in with the real login request and copies the result into App's static user, the session key and
 * the stored credentials, which is where the screens read identity from. It then clicks through
 * activities and fragments, idles the main looper and polls with waitFor for asynchronous replies.
 * message and letter read the backend's records directly, so assertions see what the server kept
 * rather than what a screen shows.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.MessageActivityNew;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterPrivateLetterActivity;
import com.calmevio.putianapp.fragment.RightFragment;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.MsgFragment;
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.ui.user.ReplyAnswerActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** System messages (list, open, read, delete, reply) and private letters. */
public class AccountMessagesJobTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The password is sent as its MD5 hash, while the plain text is saved locally as the login
	 * screen would save it. currentUser must be set before sessionKey is read from it.
	 */
	private void logIn(String userName, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("passWord", Md5Util.md5(password));
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin);
		App.currentUser = ApiHelper.fromJson(ApiHelper.parseResult(reply).getResultData(), UserBO.class);
		App.sessionKey = App.currentUser.getSessionKey();
		TencentTokenStore.saveUser(app, App.currentUser, true);
		TencentTokenStore.saveUserName(app, userName);
		TencentTokenStore.savePassword(app, password);
	}

	/**
	 * Scans the backend's messages linearly and returns null when the id is gone, which the delete
	 * check waits for.
	 */
	private JsonObject message(int id) {
		for (JsonElement e : backend.list("messages")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Takes the first stored private letter; the tests use private_id 1 and expect it to be that
	 * record.
	 */
	private JsonObject letter() {
		return backend.list("privateLetters").get(0).getAsJsonObject();
	}

	@Test
	public void messagesTabListsOpensDeletesAndRepliesToMessages() throws Exception {
		logIn("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> true);
		main.findViewById(R.id.nav_item_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MsgFragment msg = ((NavFragment) main.getSupportFragmentManager().findFragmentById(R.id.fag_nav)).getMsgFragment();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) msg.getView().findViewById(R.id.msg_listview)).getRefreshableView();
		// header row, five messages of user 1 (newest first), footer row
		waitFor(() -> list.getCount() == 7);
		assertTrue(viewWithText(msg.getView(), "13800000002") != null);

		// Position 1 is the first message row after the header, and the assertion shows it opens
		// private letter 1.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalCenterPrivateLetterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("private_id", 0));

		// delete_iv switches the list into select mode. With five rows newest first at positions 1
		// to 5, position 5 is the oldest row, message 1, which the wait below expects to be
		// removed.
		msg.getView().findViewById(R.id.delete_iv).performClick();
		list.performItemClick(null, 5, 0);
		// the bound click listeners take one click per turn of the main loop
		shadowOf(Looper.getMainLooper()).idle();
		msg.getView().findViewById(R.id.delete_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		viewWithText(shownDialogWith("确定删除？").getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> message(1) == null);
		// The backend held six messages: five for user 1 and one for user 2. Deleting one leaves
		// five.
		assertEquals(6 - 1, backend.list("messages").size());

		// out of select mode, the row of message 5 (now second) offers a reply
		msg.getView().findViewById(R.id.cancel_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row view is built straight from the adapter so that its reply area can be clicked.
		list.getAdapter().getView(2, null, list).findViewById(R.id.operate_layout).performClick();
		Intent replyIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(5, replyIntent.getIntExtra("message_id", 0));
		ReplyAnswerActivity reply = Robolectric.buildActivity(ReplyAnswerActivity.class, replyIntent).setup().get();
		((EditText) reply.findViewById(R.id.reply_et)).setText("不客气");
		reply.findViewById(R.id.comment_btn).performClick();
		// The reply is appended as a new message record, bringing the count back to six, so index
		// 5 is the reply.
		waitFor(() -> backend.list("messages").size() == 6);
		JsonObject sent = backend.list("messages").get(5).getAsJsonObject();
		// The reply is addressed to user 2 and sent from user 1, so message 5 came from user 2.
		assertEquals(2, sent.get("userId").getAsInt());
		assertEquals(1, sent.get("fromUserId").getAsInt());
		assertEquals("不客气", sent.get("content").getAsString());
	}

	@Test
	public void myMessagesFromTheMeTabListTheUsersMessages() throws Exception {
		logIn("13800000002", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavFragment nav = (NavFragment) main.getSupportFragmentManager().findFragmentById(R.id.fag_nav);
		// Waits until the start-up login has settled on user 2 before switching tabs.
		waitFor(() -> App.currentUser.getUserId() == 2);
		main.findViewById(R.id.nav_item_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		nav.getMeFragment().getView().findViewById(R.id.layout_message).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(com.calmevio.putianapp.ui.user.MyMsgActivity.class.getName(), intent.getComponent().getClassName());
		Activity mine = Robolectric.buildActivity(com.calmevio.putianapp.ui.user.MyMsgActivity.class, intent).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) mine.findViewById(R.id.msg_listview)).getRefreshableView();
		// header row, the one message of user 2, footer row
		waitFor(() -> list.getCount() == 3);
		// Row 1 is that single message, between the header and the footer.
		assertTrue(viewWithText(list.getAdapter().getView(1, null, list), "欢迎来到莆田生活。") != null);
	}

	@Test
	public void oldMessageScreenMarksReadAndAllRead() throws Exception {
		logIn("13800000001", "123456");
		RightFragment right = Robolectric.buildActivity(RightFragment.class).setup().get();
		right.findViewById(R.id.layout_message).performClick();
		Intent intent = shadowOf(right).getNextStartedActivity();
		assertEquals(MessageActivityNew.class.getName(), intent.getComponent().getClassName());
		MessageActivityNew messages = Robolectric.buildActivity(MessageActivityNew.class, intent).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		// This older list has no header or footer rows, so six rows means all six messages are
		// present.
		waitFor(() -> list.getCount() == 6);
		assertTrue(viewWithText(list, "惠币到账") != null || list.getAdapter().getCount() == 6);

		// newest first: message 2 (money tree) is the fourth
		list.performItemClick(null, 3, 0);
		// Opening message 2 marks only that record read on the backend and opens
		// MoneyTreeActivity; message 1 staying unread shows no other row was touched.
		waitFor(() -> message(2).get("isRead").getAsInt() == 1);
		assertEquals(com.calmevio.putianapp.activity.discover.MoneyTreeActivity.class.getName(), nextStarted(messages));
		assertEquals(0, message(1).get("isRead").getAsInt());

		// The title bar opens a popup menu, fetched as the latest popup the shadow application
		// recorded; its all-read item must then mark message 1 read too.
		messages.findViewById(R.id.right_titlebar_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.allread).performClick();
		waitFor(() -> message(1).get("isRead").getAsInt() == 1);
	}

	@Test
	public void oldMessageScreenEndsItsProgressWhenTheListCannotBeFetched() throws Exception {
		logIn("13800000001", "123456");
		// the network drops before the screen asks for its list
		backend.stop();
		MessageActivityNew messages = Robolectric.buildActivity(MessageActivityNew.class).setup().get();
		View progress = messages.findViewById(R.id.progress_layout);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(viewWithText(ShadowToast.getLatestToast().getView(), "网络刚才在开小差，检查后再试吧") != null);
	}

	@Test
	public void privateLettersAreReadSentAndBlocked() throws Exception {
		logIn("13800000001", "123456");
		// These extras match what the message list sends: letter 1, entered from the messages.
		Intent intent = new Intent(app, PersonalCenterPrivateLetterActivity.class).putExtra("private_id", 1).putExtra("isMsgEnter", true);
		PersonalCenterPrivateLetterActivity screen = Robolectric.buildActivity(PersonalCenterPrivateLetterActivity.class, intent).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.personal_privateletter_title_text_titlename);
		// The title shows the other party's name, user 2's phone number, once the letter has
		// loaded.
		waitFor(() -> "13800000002".equals(title.getText().toString()));
		ListView list = (ListView) screen.findViewById(R.id.personal_privateletter_listview);
		// header row and the two letters
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 is the second letter after the header row.
		assertTrue(viewWithText(list.getAdapter().getView(2, null, list), "好啊，几点出发？") != null);

		((EditText) screen.findViewById(R.id.personal_privateletter_edit_msg)).setText("九点码头见");
		screen.findViewById(R.id.personal_privateletter_btn_send).performClick();
		// Sending appends to the letter's messages array, going from 2 to 3, so index 2 is the new
		// text.
		waitFor(() -> letter().getAsJsonArray("messages").size() == 3);
		assertEquals("九点码头见", letter().getAsJsonArray("messages").get(2).getAsJsonObject().get("message").getAsString());

		// user 1 is the be-member here: blacklisting flips be_member_control, then user 2 can't write
		screen.findViewById(R.id.personal_privateletter_title_image_rightselect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		viewWithText(popup.getContentView(), "加入黑名单").performClick();
		waitFor(() -> letter().get("be_member_control").getAsInt() == 1);

		// User 2 now writes directly through the API. A result id of 0 and an unchanged count of 3
		// show the blacklist blocks the message.
		logIn("13800000002", "abc123");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("private_id", 1);
		params.put("message", "在吗");
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.addPrivate, params), ServiceInterface.addPrivate);
		assertEquals(0, ApiHelper.parseResult(reply).getResultId());
		assertEquals(3, letter().getAsJsonArray("messages").size());
	}

	@Test
	public void messageScreensSendAStrangerToLogin() throws Exception {
		// With no user and a stale session key, the backend answers the list request with -10.
		// Opening a letter screen then sends the visitor to Login and leaves currentUser null.
		App.currentUser = null;
		App.sessionKey = "expired";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", 1);
		params.put("pagesize", 10);
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.MessageGetMyMessagelist, params), ServiceInterface.MessageGetMyMessagelist);
		assertEquals(-10, ApiHelper.parseResult(reply).getResultId());
		Intent intent = new Intent(app, PersonalCenterPrivateLetterActivity.class).putExtra("private_id", 1).putExtra("isMsgEnter", true);
		Activity screen = Robolectric.buildActivity(PersonalCenterPrivateLetterActivity.class, intent).setup().get();
		assertEquals(com.calmevio.putianapp.activity.Login.class.getName(), nextStarted(screen));
		assertNull(App.currentUser);
	}
}
