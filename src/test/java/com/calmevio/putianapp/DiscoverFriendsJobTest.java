/*
 * Drives the app's friend-finding screens against the test backend: the contact list with its
 * add-by-phone and delete flow, matching the device phone book, scanning a card code, product and
 * book lookups, and the user's own QR card. Each test logs in, builds each screen from the Intent
 * the previous screen started, then waits for the backend's stored lists or the views to reach the
 * expected state. Phone-book tests register the nested provider under the contacts authority after
 * setting its shared rows. The friends helper reads stored friend pairs, so a friendship shows up
 * as pairs in both directions.
 */
package com.calmevio.putianapp;

import static com.calmevio.putianapp.DiscoverCircleJobTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.AccountSettings;
import com.calmevio.putianapp.activity.QrCode;
import com.calmevio.putianapp.activity.discover.AddFriendActivity;
import com.calmevio.putianapp.activity.discover.CaptureActivity;
import com.calmevio.putianapp.activity.discover.ContractAddFriendActivity;
import com.calmevio.putianapp.activity.discover.ContractListActivity;
import com.calmevio.putianapp.activity.discover.ProductInfoActivity;
import com.calmevio.putianapp.fragment.DiscoveryFragment;
import com.calmevio.putianapp.model.ScanProductBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.service.MatchContractService;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.BookFetcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Contacts, matching the phone book, scanning a code, my QR card. */
public class DiscoverFriendsJobTest extends BackendTestBase {

	/** The device's contacts provider, holding these numbers under these names. */
	public static class Contacts extends ContentProvider {
		/**
		 * Shared by every test and read on each query, so a test must assign it before registering
		 * the provider; left empty, every query yields a cursor with no rows.
		 */
		static String[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds one row per entry of rows in the caller's column order: "data1" (the
			// phone-number column) gets the number, "_id" gets 1, and any other column gets the
			// name. For example, projection {"_id","display_name","data1"} with row
			// {"13900000013","黄晓雯"} gives {1, "黄晓雯", "13900000013"}.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = projection[i].equals("data1") ? row[0] : projection[i].equals("_id") ? 1 : row[1];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns true only if a stored pair has userId a and friendId b, so the test checks each
	 * direction separately.
	 */
	private boolean friends(int a, int b) {
		for (JsonElement e : backend.list("discoverFriends")) {
			JsonObject pair = e.getAsJsonObject();
			if (pair.get("userId").getAsInt() == a && pair.get("friendId").getAsInt() == b) {
				return true;
			}
		}
		return false;
	}

	private ContractListActivity openContacts() throws Exception {
		// Opens the contact list the way the user does, from the discovery screen, and returns
		// once the list shows two rows; the tests that change friendships measure their counts
		// against this starting point.
		DiscoveryFragment discovery = Robolectric.buildActivity(DiscoveryFragment.class).setup().get();
		discovery.findViewById(R.id.contract_layout).performClick();
		Intent intent = shadowOf(discovery).getNextStartedActivity();
		final ContractListActivity contacts = Robolectric.buildActivity(ContractListActivity.class, intent).setup().get();
		final ListView list = contacts.findViewById(R.id.contract_list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		return contacts;
	}

	private static View popupView(int id) {
		// The popup is only shown once queued main-thread work has run, so the looper is idled
		// before the latest popup window is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/**
	 * Searches depth-first and returns the first EditText found, or null if the tree has none;
	 * used to reach the input inside a dialog without knowing its id.
	 */
	private static android.widget.EditText editIn(View view) {
		if (view instanceof android.widget.EditText) {
			return (android.widget.EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.EditText found = editIn(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void contactsListFriendsAddOneByPhoneAndDeleteOne() throws Exception {
		// Adds user 12 by phone, checks that the friendship is stored in both directions and that
		// the list grows from two to three rows, then deletes the first row through the long-press
		// confirmation.
		login(backend, "13800000001");
		final ContractListActivity contacts = openContacts();
		contacts.findViewById(R.id.add_iv).performClick();
		popupView(R.id.search_tel_add).performClick();
		View dialog = shownDialogWith("请输入手机号").getWindow().getDecorView();
		editIn(dialog).setText("13900000012");
		viewWithText(dialog, "确定").performClick();
		waitFor(() -> shadowOf(contacts).peekNextStartedActivity() != null);
		Intent add = shadowOf(contacts).getNextStartedActivity();
		assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
		AddFriendActivity adding = Robolectric.buildActivity(AddFriendActivity.class, add).setup().get();
		assertEquals("陈阿明", ((TextView) adding.findViewById(R.id.friend_name)).getText().toString());
		adding.findViewById(R.id.add_friend_iv).performClick();
		waitFor(() -> shadowOf(adding).getResultCode() == Activity.RESULT_OK);
		assertTrue(friends(1, 12) && friends(12, 1));
		// The contact list only reloads after the add screen's result is delivered, so the result
		// is handed back before waiting for the third row.
		shadowOf(contacts).receiveResult(add, Activity.RESULT_OK, null);
		final ListView list = contacts.findViewById(R.id.contract_list_view);
		waitFor(() -> list.getAdapter().getCount() == 3);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		viewWithText(shownDialogWith("确定删除该好友？").getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> backend.list("discoverFriends").size() == 4);
		// Passes when at least one of the three pairings from user 1 is gone after the delete.
		assertTrue(!friends(1, 2) || !friends(1, 11) || !friends(1, 12));
	}

	@Test
	public void unknownPhoneNumberFindsNoFriend() throws Exception {
		login(backend, "13800000001");
		ContractListActivity contacts = openContacts();
		contacts.findViewById(R.id.add_iv).performClick();
		popupView(R.id.search_tel_add).performClick();
		View dialog = shownDialogWith("请输入手机号").getWindow().getDecorView();
		editIn(dialog).setText("13000000000");
		viewWithText(dialog, "确定").performClick();
		final View content = contacts.findViewById(R.id.main_content);
		waitFor(() -> content.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(contacts).getNextStartedActivity());
	}

	@Test
	public void phoneBookContactsWhoUseTheAppAreAddedTogether() throws Exception {
		login(backend, "13800000001");
		// The phone book is only read with these permissions granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
		// The first number carries a country code and spaces, yet the wait below expects account
		// 13 at the top, so it must be reduced to the bare number before matching; the other two
		// rows give the list its three entries.
		Contacts.rows = new String[][] {{"+86 139 0000 0013", "黄晓雯"}, {"13912345678", "王五"}, {"13900000011", "林小溪"}};
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		ContractListActivity contacts = openContacts();
		contacts.findViewById(R.id.add_iv).performClick();
		popupView(R.id.contract_add).performClick();
		Intent match = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContractAddFriendActivity.class.getName(), match.getComponent().getClassName());
		ContractAddFriendActivity adding = Robolectric.buildActivity(ContractAddFriendActivity.class, match).setup().get();
		final ListView list = adding.findViewById(R.id.contract_list_view);
		// the user who isn't a friend yet is matched to his account and sorted first
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& ((UserBO) list.getAdapter().getItem(0)).getUserId() == 13);
		adding.findViewById(R.id.add_friend_iv).performClick();
		waitFor(() -> shadowOf(adding).getResultCode() == Activity.RESULT_OK);
		assertTrue(friends(1, 13));
	}

	@Test
	public void phoneBookMatchedWithAnExpiredSessionSendsTheUserToLogin() throws Exception {
		// No login here: an invalid session key is set so the backend rejects the match and the
		// screen must close and start Login.
		App.sessionKey = "expired";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
		Contacts.rows = new String[][] {{"13900000013", "黄晓雯"}};
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		ContractAddFriendActivity adding = Robolectric.buildActivity(ContractAddFriendActivity.class).setup().get();
		waitFor(adding::isFinishing);
		assertEquals(com.calmevio.putianapp.activity.Login.class.getName(), shadowOf(adding).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationSendsThePhoneBookToBeMatched() throws Exception {
		login(backend, "13800000001");
		Contacts.rows = new String[][] {{"13900000012", "陈阿明"}};
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		// Starts the service directly with flags 0 and start id 1, then waits for exactly one
		// uploaded phone book holding the single number from rows.
		Robolectric.buildService(MatchContractService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> backend.list("discoverPhoneBooks").size() == 1);
		assertEquals("13900000012", backend.list("discoverPhoneBooks").get(0).getAsJsonObject().getAsJsonArray("tels").get(0).getAsString());
	}

	/**
	 * Writes the bitmap as a PNG so the capture screen can decode it as a camera photo; PNG is
	 * lossless, so the quality argument has no effect.
	 */
	private static File qrPicture(Bitmap bitmap, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void scanningAFriendsCardOpensHimToAdd() throws Exception {
		login(backend, "13800000001");
		DiscoveryFragment discovery = Robolectric.buildActivity(DiscoveryFragment.class).setup().get();
		discovery.findViewById(R.id.scan_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(discovery).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		capture.findViewById(R.id.capture_camera_btn).performClick();
		Intent camera = shadowOf(capture).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The picture is saved in the external pictures directory under the file name the camera's
		// output Uri ends with, then RESULT_OK is delivered with an empty Intent, as a camera that
		// wrote to EXTRA_OUTPUT would.
		qrPicture(AppUtils.createQrCode("PTCARD-12", 300, 300),
				new File(capture.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent friend = shadowOf(capture).getNextStartedActivity();
		assertEquals(AddFriendActivity.class.getName(), friend.getComponent().getClassName());
		// The decoded card text is passed on unchanged, and the add screen resolves it to user 12,
		// whose name appears before the add button is pressed.
		assertEquals("PTCARD-12", friend.getStringExtra(ScanProductBO.BARCODE));
		final AddFriendActivity adding = Robolectric.buildActivity(AddFriendActivity.class, friend).setup().get();
		final TextView name = adding.findViewById(R.id.friend_name);
		waitFor(() -> "陈阿明".equals(name.getText().toString()));
		adding.findViewById(R.id.add_friend_iv).performClick();
		waitFor(() -> friends(1, 12));
	}

	@Test
	public void scannedProductAndBookCodesShowTheirDetails() throws Exception {
		login(backend, "13800000001");
		ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent().putExtra(ScanProductBO.BARCODE, "6901234567892")).setup().get();
		final TextView name = product.findViewById(R.id.product_name_tv);
		waitFor(() -> "莆田桂圆干 500g".equals(name.getText().toString()));
		assertEquals("39.90", ((TextView) product.findViewById(R.id.product_price_tv)).getText().toString());

		// Points both book lookup URLs at the test backend, so the book code resolves there
		// instead of at an outside service.
		BookFetcher.doubanIsbnUrl = ApiClient.baseUrl + "/isbn/";
		BookFetcher.doubanApiUrl = ApiClient.baseUrl + "/book/";
		ProductInfoActivity book = Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent().putExtra(ScanProductBO.BARCODE, "9787544270878")).setup().get();
		final TextView title = book.findViewById(R.id.book_name_tv);
		waitFor(() -> "莆田地方志".equals(title.getText().toString()));
		assertEquals("海峡书局", ((TextView) book.findViewById(R.id.publisher_tv)).getText().toString());
	}

	@Test
	public void myQrCardShowsMeFromAccountSettings() throws Exception {
		login(backend, "13800000001");
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
		settings.findViewById(R.id.account_qrcode_tv).performClick();
		Intent card = shadowOf(settings).getNextStartedActivity();
		assertEquals(QrCode.class.getName(), card.getComponent().getClassName());
		QrCode qr = Robolectric.buildActivity(QrCode.class, card).setup().get();
		assertEquals("13800000001", ((TextView) qr.findViewById(R.id.tv_userName)).getText().toString());
		assertEquals("13800000001", ((TextView) qr.findViewById(R.id.tv_userTel)).getText().toString());
	}
}
