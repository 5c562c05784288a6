/*
 * Reads the phone's contacts on a background task, normalizes each number, posts the numbers to a
 * contact-matching service, and copies each matched user's id and profile fields onto the local
 * contact entry. After sorting, the list is copied into allContacts, which the search box filters
 * back into displayedContacts, the list the adapter shows. The add button posts the user ids of
 * every currently displayed entry to a batch add-friend service. A result id of -10 from either
 * service opens the login screen.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.AddFriendAdapter;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录批量添加好友
 */
public class ContractAddFriendActivity extends BaseCommonActivity {

    private RelativeLayout mainContentLayout;
    private LinearLayout progressLayout;
    private TextView progressText;
    private ImageView backImageView;
    private ImageView addFriendImageView;
    private EditText searchEditText;
    private ListView contactListView;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place and never reassigned; the
     * background query fills it first, and later the search filter rebuilds it from allContacts.
     */
    private List<UserBO> displayedContacts = new ArrayList<UserBO>();
    /**
     * Full sorted contact list, copied only after a successful load; the search filter always
     * starts from this list.
     */
    private List<UserBO> allContacts = new ArrayList<UserBO>();
    /**
     * Sorts by user id descending, then by sortKey ascending; for ids 12 and 0 the 12 comes first,
     * and two entries both left at 0 fall back to sort-key order.
     */
    private Comparator<UserBO> contactComparator = new Comparator() {
        public int compare(Object arg0, Object arg1) {
            return this.compareContacts((UserBO) arg0, (UserBO) arg1);
        }

        public int compareContacts(UserBO contact1, UserBO contact2) {
            int status = 0;
            // A smaller id on the left yields 1, which places that contact after the other one.
            if (contact1.getUserId() < contact2.getUserId()) {
                status = 1;
            } else if (contact1.getUserId() == contact2.getUserId()) {
                status = 0;
            } else {
                status = -1;
            }
            if (status == 0) {
                status = contact1.getSortKey().compareTo(contact2.getSortKey());
            }
            return status;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_iv: {
                    UiUtils.closeActivity(ContractAddFriendActivity.this);
                }
                break;

                case R.id.add_friend_iv: {
                    addSelectedFriends();
                }
                break;

                default:
                    break;
            }
        }

        // Sends every entry in displayedContacts, so whatever the current search leaves visible is
        // what gets added; an empty list sends no request.
        private void addSelectedFriends() {
            if (displayedContacts != null && displayedContacts.size() > 0) {
                List<Integer> userList = new ArrayList<>();
                for (UserBO userBO : displayedContacts) {
                    userList.add(userBO.getUserId());
                }
                Map<String, Object> params = new HashMap<>();
                params.put("userIds", userList);

                ApiClient.postAsyncWithParams(params, ServiceInterface.batchAddFriendByIds, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                        // A positive result id means success: both lists are emptied and RESULT_OK
                        // is set so the calling screen can react.
                        if (resultBO != null && resultBO.getResultId() > 0) {
                            UiUtils.showMessage(ContractAddFriendActivity.this, "添加好友成功！");
                            displayedContacts.clear();
                            allContacts.clear();
                            adapter.notifyDataSetChanged();
                            setResult(RESULT_OK);
                        } else if (resultBO != null && resultBO.getResultId() == -10) {
                            UiUtils.showMessage(ContractAddFriendActivity.this, resultBO.getResultMsg());
                            Intent intent = new Intent(ContractAddFriendActivity.this, Login.class);
                            UiUtils.startIntent(ContractAddFriendActivity.this, intent);
                        } else {
                            UiUtils.showMessage(ContractAddFriendActivity.this, "添加好友失败，请重试！");
                        }
                    }

                });
            }
        }
    };
    private AddFriendAdapter adapter;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit reruns the filter over the whole of allContacts.
            filterContacts();
        }
    };

    /// <summary>
    /// 初始化
    /// </summary>
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_add_friend_layout);

        // Views have to be bound before the loading overlay below is shown, because showLoading
        // uses these fields.
        initViews();

        // Runs after initViews because showLoading and the task's completion touch the bound views
        // and the adapter.
        loadContacts();
    }

    /**
     * 显示加载状态并开始读取通讯录
     */
    private void loadContacts() {
        // Hides the content and shows the progress overlay until onContactsLoaded calls
        // hideLoading.
        showLoading();
        new LoadContactsTask().execute();
    }

    /// <summary>
    /// 初始化
    /// </summary>
    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_text);
        mainContentLayout = (RelativeLayout) findViewById(R.id.main_content_layout);

        backImageView = (ImageView) findViewById(R.id.back_iv);
        addFriendImageView = (ImageView) findViewById(R.id.add_friend_iv);
        backImageView.setOnClickListener(clickListener);
        addFriendImageView.setOnClickListener(clickListener);

        searchEditText = (EditText) findViewById(R.id.search_et);
        searchEditText.addTextChangedListener(textWatcher);

        contactListView = (ListView) findViewById(R.id.contract_list_view);
        // The adapter is given the displayedContacts list itself, so changes to that list show up
        // after notifyDataSetChanged.
        adapter = new AddFriendAdapter(this, displayedContacts);
        contactListView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示加载进度条
     */
    private void showLoading() {
        mainContentLayout.setVisibility(View.GONE);
        progressText.setText("正在匹配通讯录...");
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载进度条
     */
    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        mainContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 过滤联系人列表
     **/
    private void filterContacts() {
        // An empty query restores the full list; otherwise only contacts whose sortKey contains
        // the upper-cased query stay, so typing "zh" keeps entries whose sort key contains "ZH".
        displayedContacts.clear();
        if (searchEditText.getText() == null || TextUtils.isEmpty(searchEditText.getText().toString())) {
            displayedContacts.addAll(allContacts);
        } else {
            final String text = searchEditText.getText().toString();
            for (UserBO userBO : allContacts) {
                if (userBO.getSortKey().contains(text.toUpperCase())) {
                    displayedContacts.add(userBO);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads and matches contacts off the UI thread, then hands the result to onContactsLoaded on
     * the UI thread.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, List<UserBO>> {

        @Override
        protected void onPostExecute(List<UserBO> friendInfoBOList) {
            onContactsLoaded(friendInfoBOList);
        }

        @Override
        protected List<UserBO> doInBackground(Void... params) {
            return queryContacts(params);
        }

        protected List<UserBO> queryContacts(Void... params) {
            List<UserBO> userBOS = null;
            final Uri PHONES_CONTENT_URI = Uri.parse("content://com.android.contacts/data/phones");
            // Columns are later read by index: 1 is the number, 2 the display name, 3 the sort
            // key.
            final String[] Phones_Projection = new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.SORT_KEY_PRIMARY};

            Cursor phone_cursor = getContentResolver().query(PHONES_CONTENT_URI, Phones_Projection, null, null, null);
            List<String> tels = new ArrayList<>();
            if (phone_cursor != null && phone_cursor.getCount() > 0) {
                while (phone_cursor.moveToNext()) {
                    // Normalizes the number: trim, drop a leading +86, then remove inner spaces;
                    // "+86 138 0000 0000" becomes "13800000000". Only spaces are removed, so
                    // dashes and other separators stay.
                    String number = phone_cursor.getString(1).trim();
                    if (number.startsWith("+86")) {
                        number = number.substring(3);
                    }
                    number = number.replaceAll(" ", "");
                    tels.add(number);
                    UserBO contact = new UserBO();
                    // Id 0 marks a contact that the server has not matched; matched entries get
                    // their real id below.
                    contact.setUserId(0);
                    contact.setUserName(phone_cursor.getString(2));
                    contact.setSortKey(phone_cursor.getString(3));
                    contact.setUserTel(number);
                    DebugLogger.error("sortKey", "================" + phone_cursor.getString(3));
                    // Every phone row becomes its own entry, so a contact with two numbers appears
                    // twice.
                    displayedContacts.add(contact);
                }
            }
            Map<String, Object> params2 = new HashMap<>();
            params2.put("tels", tels);
            // The isAutoAdd flag is sent as 0 with the numbers to the matching service.
            params2.put("isAutoAdd", 0);
            // With no numbers the request is skipped and userBOS stays null, which
            // onContactsLoaded treats as "no friends found".
            if (tels.size() > 0) {
                // postSync blocks, which is why it runs in doInBackground.
                String postString = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.matchContracts, params2), ServiceInterface.matchContracts);
                if (postString != null) {
                    final ResultBO resultBO = ApiHelper.fromJson(postString, ResultBO.class);
                    // -10 sends the user to the login screen and closes this one, on the UI thread.
                    if (resultBO != null && resultBO.getResultId() == -10) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showMessage(ContractAddFriendActivity.this, resultBO.getResultMsg());
                                UiUtils.startIntent(ContractAddFriendActivity.this, new Intent(ContractAddFriendActivity.this, Login.class));
                                UiUtils.closeActivity(ContractAddFriendActivity.this);
                            }
                        });
                    }
                    // An unparsable reply leaves userBOS null, as a failed request does.
                    userBOS = resultBO == null ? null : ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<UserBO>>() {
                    }.getType());
                    if (userBOS != null) {
                        for (UserBO userBO : userBOS) {
                            // Matches on exact normalized number and stops at the first equal
                            // entry, so if several local rows share a number only the first one
                            // receives the user id and profile.
                            for (int i = 0; i < displayedContacts.size(); i++) {
                                if (userBO.getUserTel().equals(displayedContacts.get(i).getUserTel())) {
                                    DebugLogger.error("userId", "======" + userBO.getUserId() + "===" + userBO.getUserName());
                                    displayedContacts.get(i).setUserId(userBO.getUserId());
                                    displayedContacts.get(i).setUserAvatar(userBO.getUserAvatar());
                                    displayedContacts.get(i).setBackImageUrl(userBO.getBackImageUrl());
                                    displayedContacts.get(i).setUserLevelName(userBO.getUserLevelName());
                                    displayedContacts.get(i).setUserSign(userBO.getUserSign());
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            // The caller uses this only as a success signal; the entries shown come from
            // displayedContacts, which has already been updated.
            return userBOS;
        }

        protected void onContactsLoaded(List<UserBO> userFriendBOS) {
            if (userFriendBOS != null) {
                // 按 userId 降序，再按 sortKey 排序
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Sorting before the copy means allContacts, and every filtered view of it, keeps
                // matched users ahead of unmatched ones.
                Collections.sort(displayedContacts, contactComparator);
                allContacts.addAll(displayedContacts);
                adapter.notifyDataSetChanged();
            } else {
                // When the match returns nothing, nothing is sorted or copied into allContacts and
                // only a message is shown.
                UiUtils.showMessage(ContractAddFriendActivity.this, "未找到好友");
            }
            // Runs on both paths, so the overlay never stays up after the task ends.
            hideLoading();
        }
    }
}
