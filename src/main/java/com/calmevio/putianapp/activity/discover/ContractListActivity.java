/*
 * Shows the signed-in user's friend list. The list is loaded from the server, or from a cached
 * copy when offline, and is sorted by a pinyin-based key. A search box filters the list, and a
 * letter sidebar jumps to the first friend under each index letter. Two lists are kept:
 * allContacts holds the full set and contacts holds the rows on screen, which the adapter reads
 * directly. Every change to contacts must therefore be followed by buildLetterIndex and
 * notifyDataSetChanged. Friends can be added by phone number or from the device address book, and
 * a long press removes one.
 */
package com.calmevio.putianapp.activity.discover;

import android.Manifest;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.ContactListAdapter;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ContractLetterListView;
import com.calmevio.putianapp.widget.InputDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractListActivity extends BaseCommonActivity {
	private TextView titleTv, overlayText;
	private ImageView backIv, addIv;
	private EditText searchEt;
	private ListView listView;
	/**
	 * Rows on screen, and the same list object the adapter reads; after a search it holds only the
	 * matching friends.
	 */
	private List<UserBO> contacts = new ArrayList<UserBO>();
	/**
	 * Full friend set from the last load; filterContacts always rebuilds contacts from this list.
	 */
	private ArrayList<UserBO> allContacts = new ArrayList<UserBO>();
	private ContactListAdapter adapter;
	private RelativeLayout contentLayout;
	private LinearLayout progressLayout;
	private ContractLetterListView letterListView;
	private AsyncQueryHandler queryHandler;
	/**
	 * Maps each index letter to the first row in contacts that shows it; buildLetterIndex rebuilds
	 * it every time contacts changes.
	 */
	private HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
	private Handler handler;
	private HideOverlayTask hideOverlayTask;
	private PopupWindow popupWindow;
	private LinearLayout popupLayout;
	private Dialog dialog;
	private InputDialog addFriendDialog, deleteFriendDialog;
	/**
	 * Orders friends by their sort key with String.compareTo, so every friend being sorted needs a
	 * non-null key; handleResult sets one on each friend before sorting.
	 */
	private Comparator<UserBO> sortComparator = new Comparator<UserBO>() {

		@Override
		public int compare(UserBO lhs, UserBO rhs) {
			return compareSortKeys(lhs, rhs);
		}

		public int compareSortKeys(UserBO lhs, UserBO rhs) {
			return lhs.getSortKey().compareTo(rhs.getSortKey());
		}
	};
	private Runnable reloadTask = new Runnable() {
		@Override
		public void run() {
			cacheContacts();
		}
	};
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit, so every keystroke refilters the whole list.
			filterContacts();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_list_layout);
		initViews();
		initOverlay();
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();
		letterListView.setOnTouchingLetterChangedListener(new LetterListener());
		loadContacts();
	}

	private void loadContacts() {
		// Only a current user whose id is zero or below is told to log in; a null current user
		// goes on to load.
		if (App.currentUser != null && App.currentUser.getUserId() <= 0) {
			UiUtils.showMessage(this, "通讯录功能需要登录，请先登录！");
		} else {
			showProgress();
			// Offline, the JSON saved by the last successful request is parsed through the same
			// handleResult path as a live response.
			if (!App.networkState.isOnline()) {
				String content = TencentTokenStore.loadCachedContacts(this);
				handleResult(content);
			} else {
				Map<String, Object> params = new HashMap<String, Object>();

				RequestParams requestParams = RequestEncoder.buildRequestParams(
						ServiceInterface.getContractList, params);
				ApiClient.postAsync(requestParams,
						ServiceInterface.getContractList,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								// The response is parsed and shown first, then cached for offline
								// use.
								handleResult(content);
								TencentTokenStore.saveContacts(
										ContractListActivity.this, content);
							}

							@Override
							public void onFinish() {
								// Runs after success or failure, so the progress layout is hidden
								// even when the request fails.
								hideProgress();
							}
						});
			}
		}
	}

	private void handleResult(String content) {
		ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
		if (resultBO != null) {
			// A result id of 1 means success; an empty or unparsable friend list leaves the
			// current rows unchanged.
			if (resultBO.getResultId() == 1) {
				List<UserBO> list = ApiHelper.fromJsonList(
						resultBO.getResultData(),
						new TypeToken<List<UserBO>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					long last = System.currentTimeMillis();
					for (UserBO friend : list) {
						// The key is the pinyin of the name, a space, then the name itself.
						// Sorting follows the pinyin, and a search can match either the pinyin or
						// the original characters.
						friend.setSortKey(TextAndTimeUtils.toPinyin(friend
								.getUserName()) + " " + friend.getUserName());
					}
					DebugLogger.debug("DEBUG", "========================"
							+ ((System.currentTimeMillis() - last) / 1000));
					// The list is sorted once here, and both lists get copies of the same friend
					// objects, so a filtered list keeps the sorted order.
					Collections.sort(list, sortComparator);
					contacts.clear();
					allContacts.clear();
					contacts.addAll(list);
					allContacts.addAll(list);
					buildLetterIndex();
					adapter.notifyDataSetChanged();
				}
			} else {
				UiUtils.showMessage(this, resultBO.getResultMsg());
				// Result id -10 sends the user to Login and closes this screen; other failures
				// only show the server message.
				if (resultBO.getResultId() == -10) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					UiUtils.closeActivity(this);
				}
			}
		} else {
			UiUtils.showMessage(this, "网络刚才在开小差，检查后再试吧");
		}
		// Also hides progress on the offline path, which has no onFinish callback.
		hideProgress();
	}

	private void cacheContacts() {
		for (UserBO friend : allContacts) {
			if (!App.localCache.insertUser(friend)) {

			}
		}
	}

	private void showProgress() {
		contentLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		addIv = (ImageView) findViewById(R.id.add_iv);
		searchEt = (EditText) findViewById(R.id.search_et);
		searchEt.addTextChangedListener(searchWatcher);
		backIv.setOnClickListener(clickListener);
		addIv.setOnClickListener(clickListener);
		contentLayout = (RelativeLayout) findViewById(R.id.main_content);
		listView = (ListView) findViewById(R.id.contract_list_view);
		letterListView = (ContractLetterListView) findViewById(R.id.MyLetterListView);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// The adapter is given contacts itself, so that field must never be reassigned; it is only
		// cleared and refilled.
		adapter = new ContactListAdapter(this, contacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the end of contacts are ignored.
				if (position < contacts.size()) {
					Intent intent = new Intent();
					intent.setClass(ContractListActivity.this,
							FriendDetailActivity.class);
					intent.putExtra(UserBO.TAG, (Serializable) contacts.get(position));
					UiUtils.startIntent(ContractListActivity.this, intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The row position is captured when the long press happens and is used again
				// later, when the delete request returns.
				if (position < contacts.size()) {
					deleteFriendDialog = new InputDialog(ContractListActivity.this, "确定删除该好友？", "",
							"", "", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("userId", contacts.get(position).getUserId());
									ApiClient.postAsyncWithParams(params, ServiceInterface.delFriendById, new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String content) {
											ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
											// Any positive result id counts as a successful
											// delete.
											if (resultBO != null && resultBO.getResultId() > 0) {
												UiUtils.showMessage(ContractListActivity.this, "删除好友成功");
												// the visible list may be filtered, so remove the same friend from the full list
												UserBO removed = contacts.remove(position);
												allContacts.remove(removed);
												adapter.notifyDataSetChanged();
											} else {
												if (resultBO != null) {
													if (resultBO.getResultId() == -10) {
														UiUtils.showMessage(ContractListActivity.this, resultBO.getResultMsg());
														UiUtils.startIntent(ContractListActivity.this, new Intent(ContractListActivity.this, Login.class));
													}
												}
											}
										}
									});
									deleteFriendDialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteFriendDialog.dismiss();
								}
							});
					deleteFriendDialog.show();
				}
				return true;
			}
		});
	}

	/**
	 * Rebuilds contacts from allContacts. A non-empty query keeps the friends whose sort key
	 * contains the lower-cased text, and an empty query restores every friend.
	 */
	private void filterContacts() {
		contacts.clear();
		if (searchEt.getText() != null
				&& !TextUtils.isEmpty(searchEt.getText().toString())) {
			String search = searchEt.getText().toString().toLowerCase();

			for (UserBO friend : allContacts) {
				if (friend.getSortKey().contains(search)) {
					contacts.add(friend);
				}
			}
		} else {
			contacts.addAll(allContacts);
		}
		// Rows may have moved, so the letter index is recomputed before the adapter refreshes.
		buildLetterIndex();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any successful child activity reloads the list; both the address-book add (1001) and the
		// phone-number add (1002) reach this path.
		if (resultCode == RESULT_OK) {
			loadContacts();
		}
	}

	private void showAddByTelDialog() {
		addFriendDialog = new InputDialog(this, "请输入手机号",
				"xx", "", "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriendDialog.dismiss();
						// The dialog is dismissed first, so an empty entry only shows a hint and
						// does not reopen the dialog.
						if (TextUtils.isEmpty(addFriendDialog.getInputText())) {
							UiUtils.showMessage(ContractListActivity.this, "请输入手机号码！");
						} else {
							searchByTel(addFriendDialog.getInputText());
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriendDialog.dismiss();
					}
				});
		addFriendDialog.show();
	}

	private void searchByTel(String tel) {
		showProgress();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tel", tel);
		ApiClient.postAsyncWithParams(params, ServiceInterface.searchTelAddFriend, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
				if (resultBO != null) {
					if (resultBO.getResultId() == 1) {
						UserBO user = ApiHelper.fromJson(resultBO.getResultData(), UserBO.class);
						Intent intent = new Intent(ContractListActivity.this, AddFriendActivity.class);
						intent.putExtra(UserBO.TAG, user);
						// Request code 1002, so a RESULT_OK from AddFriendActivity reloads the
						// friend list.
						startActivityForResult(intent, 1002);
						hideProgress();
					} else {
						hideProgress();
						UiUtils.showMessage(ContractListActivity.this, resultBO.getResultMsg());
					}
				} else {
					hideProgress();
					UiUtils.showMessage(ContractListActivity.this, "未找到对应的好友！");
				}
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		});
	}

	/**
	 * One listener serves the back and add icons and both popup entries, telling them apart by
	 * view id. The intent created at the top is only used by the address-book branch.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.add_iv:
				showAddPopup();
				break;
			case R.id.search_tel_add:
				popupWindow.dismiss();
				showAddByTelDialog();
				break;
			case R.id.contract_add:
				// request() emits a single Boolean, which is true only when both permissions are
				// granted.
				new RxPermissions(ContractListActivity.this).request(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS).subscribe(new EmptyObserver() {
					@Override
					public void onNext(@io.reactivex.annotations.NonNull Object o)
					{
						handlePermissionResult((Boolean) o);
					}

					public void handlePermissionResult(@io.reactivex.annotations.NonNull Boolean aBoolean)
					{
						popupWindow.dismiss();
						if (aBoolean)
						{
							intent.setClass(ContractListActivity.this, ContractAddFriendActivity.class);
							startActivityForResult(intent, 1001);
						}
						else
						{
							UiUtils.showMessage(ContractListActivity.this, getString(R.string.permission_err, "通讯录"));
						}
					}
				});

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds friends from a cursor, reading columns 1, 2 and 3 as name, phone and sort key. It
	 * appends them to contacts, then copies contacts into allContacts.
	 */
	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					UserBO user = new UserBO();
					user.setUserName(cursor.getString(1));
					user.setUserTel(cursor.getString(2));
					user.setSortKey(cursor.getString(3));
					contacts.add(user);
				}
				if (contacts.size() > 0) {
					allContacts.addAll(contacts);
					buildLetterIndex();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		overlayText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// The letter overlay is added straight to the window as neither focusable nor touchable,
		// so touches pass through to the list. It starts invisible.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	}

	private void showAddPopup() {
		// The popup is built once and reused on later taps.
		if (popupWindow == null) {
			popupLayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popup_choose_add_way, null);
			TextView searchTelView = (TextView) popupLayout
					.findViewById(R.id.search_tel_add);
			TextView contractAddView = (TextView) popupLayout
					.findViewById(R.id.contract_add);
			searchTelView.setOnClickListener(clickListener);
			contractAddView.setOnClickListener(clickListener);
			popupWindow = new PopupWindow(popupLayout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			// Setting a background together with outside-touchable lets a touch outside the popup
			// close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
		}

		// Shown just below the add icon, shifted 7 pixels down.
		popupWindow.showAsDropDown(addIv, 0, 7);
	}

	private class LetterListener implements ContractLetterListView.OnLetterTouchListener {
		@Override
		public void onLetterTouched(String s) {
			// 该字母首次出现的位置
			if (letterIndex.get(s) != null) {
				// Jumps the list to the first row for the touched letter; letters with no entry in
				// the index are ignored.
				int position = letterIndex.get(s);
				listView.setSelection(position);
				overlayText.setText(s);
				overlayText.setVisibility(View.VISIBLE);
				handler.removeCallbacks(hideOverlayTask);
				// Earlier hide callbacks are removed first, so the overlay stays visible until 1.5
				// seconds after the last touch.
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}
	}

	/**
	 * Records the row where each new index letter starts. For example, letters A, A, B, C, C give
	 * {A=0, B=2, C=3}. If a letter comes back after a different letter, the later start overwrites
	 * the earlier one.
	 */
	private void buildLetterIndex() {
		letterIndex.clear();
		for (int j = 0; j < contacts.size(); j++) {
			String name = TextAndTimeUtils.getIndexLetter(contacts.get(j)
					.getSortKey());
			String nameprev;
			if ((j - 1) >= 0) {
				nameprev = TextAndTimeUtils.getIndexLetter(contacts.get(j - 1)
						.getSortKey());
			} else {
				// Row 0 is compared against a blank placeholder, so that it opens a group.
				nameprev = " ";
			}

			if (!(nameprev.equals(name))) {
				String key = TextAndTimeUtils.getIndexLetter(contacts.get(j)
						.getSortKey());
				letterIndex.put(key, j);
			}
		}
	}

	/**
	 * Uses GONE even though the overlay starts out INVISIBLE.
	 */
	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}
}
