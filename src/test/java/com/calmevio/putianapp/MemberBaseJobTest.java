package com.calmevio.putianapp;

import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;

import java.util.HashMap;
import java.util.Map;

/** The personal centre's tests: a user logged in on the backend as the Login screen leaves it. */
public abstract class MemberBaseJobTest extends BackendTestBase {

	/**
	 * The app's user is static: each test starts logged out. So is ButterKnife's click debounce, which a
	 * click at the end of an earlier test leaves shut (its reopening was queued on that test's looper).
	 */
	@org.junit.Before
	public void loggedOut() throws Exception {
		App.currentUser = null;
		App.sessionKey = null;
		// The field is static, hence the null receiver in setBoolean.
		java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
		enabled.setAccessible(true);
		enabled.setBoolean(null, true);
	}

	/** Logs user 1 (13800000001) in through doUserLogin and keeps the user as the app does. */
	protected UserBO login() {
		// loginAs leaves the user in App.currentUser, which is what this returns.
		loginAs("13800000001", "123456");
		return App.currentUser;
	}

	/** Clicks "确定" in the shown dialog that holds this message. */
	protected static void confirm(String message) {
		android.app.Dialog dialog = shownDialogWith(message);
		viewWithText(dialog.getWindow().getDecorView(), "确定").performClick();
	}

	/** The rows of a list, without its header and footer views. */
	protected static int rows(android.widget.ListView list) {
		// A list without an adapter counts as empty. The adapter's count includes header and
		// footer views, which are taken off.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Empties a list of the backend (another part's seed), so a test counts only the rows it makes. */
	protected void emptyList(String key) {
		// This removes from the backend's own array, front first, until it is empty.
		com.google.gson.JsonArray list = backend.list(key);
		while (list.size() > 0) {
			list.remove(0);
		}
	}

	/** The follows with this field's value: the feed's "subscriptions" and this part's seeded "memberSubscribes". */
	protected int followsWith(String field, int value) {
		// A follow may sit in either list, so both are counted.
		return countWith("subscriptions", field, value) + countWith("memberSubscribes", field, value);
	}

	protected int countWith(String listKey, String field, int value) {
		int n = 0;
		for (com.google.gson.JsonElement e : backend.list(listKey)) {
			// Every entry of the list must carry this field as a number.
			if (e.getAsJsonObject().get(field).getAsInt() == value) {
				n++;
			}
		}
		return n;
	}
}
