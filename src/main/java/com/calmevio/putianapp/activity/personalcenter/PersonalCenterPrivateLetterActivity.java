/*
 * Shows a one-to-one message thread between the logged-in user and another member. It loads the
 * thread from the server, lets the user page back through older messages, send new ones, and
 * toggle a blacklist flag from a bottom popup menu. initView reads the intent extras, findViews
 * wires the views and adapter, and loadPrivateLetter then requests the thread and stores it in
 * privateLetter, which later actions check before running. Each server call encodes a request map,
 * posts it asynchronously, decodes a non-empty reply, parses a ResultBO and branches on its result
 * id: 1 is success, 0 shows the server message, and -10 shows it and opens Login.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.PrivateLetterBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 私聊
 */

public class PersonalCenterPrivateLetterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Held so the anonymous response handlers and UiUtils calls can reach this screen as their
	 * context.
	 */
	private Activity activity;

	/**
	 * Shown only while the first load is running; loadPrivateLetter hides it again in every
	 * callback path.
	 */
	private View progressLayout;
	/**
	 * Shown whenever the thread cannot be displayed; its refresh text calls loadPrivateLetter
	 * again.
	 */
	private View noDataLayout;


	private TextView titleText;
	private RelativeLayout contentLayout;
	private ListView listView;
	private Button sendButton;
	private RelativeLayout bottomLayout;
	private EditText messageEdit;
	private PopupWindow popupWindow;
	private TextView hideText;

	/**
	 * 所有的数据
	 */
	private PrivateLetterBO privateLetter;
	/**
	 * Built with null member infos in findViews; showPrivateLetter fills them in once the thread
	 * arrives, and the adapter shares the same messageList instance.
	 */
	private MessageAdapter messageAdapter;
	/**
	 * 消息列表
	 */
	private List<PrivateLetterBO.MessageBO> messageList = new ArrayList<>();

	/**
	 * 头部
	 */
	private View headerView;
	/**
	 * The header text and the header progress bar are shown in turn: the progress bar while an
	 * older page loads, the text otherwise.
	 */
	private TextView headerText;
	private ProgressBar headerProgress;
	/**
	 * Sent as the page size and also used as the end-of-history test: a page with fewer than 10
	 * messages hides the header.
	 */
	private int pageSize = 10;

	/**
	 * Defaults to -1 when the extra is missing; loadPrivateLetter treats any non-positive value as
	 * absent.
	 */
	private int beMemberId;
	private int privateId;
	/**
	 * When true, the first request identifies the thread by private_id; otherwise it uses
	 * be_member_id.
	 */
	private boolean isMsgEnter;			//是否从消息入口进来
	/**
	 * 当前用户是否为被私信方
	 */
	private boolean isSelf = false;

	@Override
	protected void initView() {
		// The extras are read before findViews and loadPrivateLetter because the load decides its
		// request from them.
		setContentView(R.layout.activity_personal_center_private_letter);
		activity = this;
		beMemberId = getIntent().getIntExtra("be_member_id" , -1);
		privateId = getIntent().getIntExtra("private_id" , -1);
		isMsgEnter = getIntent().getBooleanExtra("isMsgEnter" , false);

		findViews();
		loadPrivateLetter();
	}

	private void findViews() {
		progressLayout = findViewById(R.id.progress_layout);
		noDataLayout = findViewById(R.id.layout_no_data);
		findViewById(R.id.no_data_text_refresh).setOnClickListener(this);		//刷新

		findViewById(R.id.personal_privateletter_title_image_leftback).setOnClickListener(this);
		findViewById(R.id.personal_privateletter_title_image_rightselect).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.personal_privateletter_title_text_titlename);

		contentLayout = (RelativeLayout) findViewById(R.id.personal_privateletter_relative_content);
		listView = (ListView) findViewById(R.id.personal_privateletter_listview);
		sendButton = (Button) findViewById(R.id.personal_privateletter_btn_send);
		bottomLayout = (RelativeLayout) findViewById(R.id.personal_privateletter_relative_bottom);
		messageEdit = (EditText) findViewById(R.id.personal_privateletter_edit_msg);
		hideText = (TextView) findViewById(R.id.personal_privateletter_text_Hide);

		sendButton.setOnClickListener(this);


		// Inflated with a null parent; the ListView supplies the row layout params once it is
		// added as a header.
		headerView = getLayoutInflater().inflate(R.layout.header_privateletter_listview , null);
		headerText = (TextView) headerView.findViewById(R.id.head_privateletter_text);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.head_privateletter_progressBar);
		headerText.setOnClickListener(this);
		// The header is added before setAdapter, so it sits at list position 0 and message i sits
		// at position i + 1; the setSelection calls below rely on this offset.
		listView.addHeaderView(headerView);

		messageAdapter = new MessageAdapter(activity, messageList, null, null , false);
		listView.setAdapter(messageAdapter);
	}

	/**
	 * 加载私信信息
	 */
	private void loadPrivateLetter() {
		// Requires a logged-in user with a positive id; otherwise the else branch sends the user
		// to Login and closes this screen.
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {
			// Needs either a target member id, or a thread id when entered from messages; with
			// neither, the no-data view is shown and no request is made.
			if (beMemberId > 0 || (isMsgEnter && privateId > 0)) {
				progressLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				HashMap<String, Object> requestMap = new HashMap<>();
				if (isMsgEnter) {
					requestMap.put("private_id", privateId);
				} else {
					requestMap.put("be_member_id", beMemberId);
				}
				requestMap.put("pagesize", pageSize);

				// The encoded body and the posted endpoint both use
				// ServiceInterface.getPrivateInfo, so the two must stay in step.
				String postJson = RequestEncoder.encode(ServiceInterface.getPrivateInfo, requestMap);
				ApiClient.postAsync(postJson, ServiceInterface.getPrivateInfo, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						// Only a non-empty reply is decoded; an empty one goes straight to
						// fromJson, and a null result takes the network-error branch.
						if (!TextUtils.isEmpty(content)) {
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							// Success needs both result id 1 and a parseable PrivateLetterBO; a
							// null thread is treated like a network error.
							if (result.getResultId() == 1) {
								privateLetter = ApiHelper.fromJson(result.getResultData(), PrivateLetterBO.class);
								if (privateLetter != null) {
									showPrivateLetter(privateLetter);
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
									contentLayout.setVisibility(View.GONE);
									UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
								}
							} else if (result.getResultId() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
								contentLayout.setVisibility(View.GONE);
								UiUtils.showMessage(activity, result.getResultMsg());
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(activity, result.getResultMsg());
								UiUtils.startIntent(activity, new Intent(activity, Login.class));
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
							UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
						UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
					}
				});
			} else {
				// Neither id is usable, so the screen shows the no-data view.
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		} else {
			UiUtils.showMessage(activity , "请先登录");
			Intent loginIntent = new Intent(activity , Login.class);
			UiUtils.startIntent(activity , loginIntent);
			// Closed right after starting Login, so returning from Login does not come back to
			// this screen.
			UiUtils.closeActivity(activity);
		}
	}


	/**
	 * 添加更多历史消息
	 */
	private void loadMoreMessages() {
		// Uses the id of the first entry in messageList as the paging cursor. It relies on
		// privateLetter being loaded and messageList holding at least one message;
		// showPrivateLetter hides the header that triggers this call when the thread has no
		// messages.
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("private_id", privateLetter.private_id);
		requestMap.put("pagesize", pageSize);
		requestMap.put("message_id", messageList.get(0).message_id);
		String postJson = RequestEncoder.encode(ServiceInterface.getPrivateMessageList, requestMap);
		ApiClient.postAsync(postJson, ServiceInterface.getPrivateMessageList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				headerProgress.setVisibility(View.GONE);
				headerText.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(content)) {
					content = RequestEncoder.decode(content);
				}
				// The decoded reply is logged at error level on every success callback.
				Log.e("content" , "content:" + content);
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					if (result.getResultId() == 1) {
						List<PrivateLetterBO.MessageBO> tempList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<ArrayList<PrivateLetterBO.MessageBO>>() {
						}.getType());
						if (tempList != null && tempList.size() > 0) {
							//小于10条
							if (tempList.size() < pageSize) {
								headerView.setVisibility(View.GONE);
							}
							// Older messages are inserted at the front, so index 0 stays the
							// oldest one loaded and acts as the next cursor.
							messageList.addAll(0, tempList);
							messageAdapter.notifyDataSetChanged();
							// Because of the header at position 0, position tempList.size() is the
							// newest of the added messages. With 4 added it is position 4, which
							// keeps the previously first message just below where the user was
							// reading.
							listView.setSelection(tempList.size());
						} else {
							UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
						}
					} else if (result.getResultId() == 0) {
						// Result 0 also ends paging by hiding the header.
						headerView.setVisibility(View.GONE);
						UiUtils.showMessage(activity, result.getResultMsg());
					} else if (result.getResultId() == -10) {
						UiUtils.showMessage(activity, result.getResultMsg());
						UiUtils.startIntent(activity, new Intent(activity, Login.class));
					}
				} else {
					headerProgress.setVisibility(View.GONE);
					headerText.setVisibility(View.VISIBLE);
					UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				headerProgress.setVisibility(View.GONE);
				headerText.setVisibility(View.VISIBLE);
				UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
			}
		});
	}

	/**
	 * 显示私信
	 */
	private void showPrivateLetter(PrivateLetterBO privateLetterBO) {
		contentLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);

		// The title shows the other party: the be_member's name unless the current user is the
		// be_member, in which case it shows the member's name.
		titleText.setText(App.currentUser.getUserId() != privateLetterBO.be_member_id ? privateLetterBO.be_member_info.member_name : privateLetterBO.member_info.member_name);
		// isSelf decides which control flag the blacklist code reads and writes, and the position
		// value set on new messages.
		isSelf = App.currentUser.getUserId() == privateLetterBO.be_member_id;

		// Cleared first because a refresh calls this method again on the same list the adapter
		// holds.
		messageList.clear();
		if (privateLetterBO.message_list != null && privateLetterBO.message_list.size() > 0) {
			messageList.addAll(privateLetterBO.message_list);
		} else {
			// With no messages there is no cursor for loadMoreMessages, so the header is hidden.
			headerView.setVisibility(View.GONE);
		}
		messageAdapter.setBeMemberInfo(privateLetterBO.be_member_info);
		messageAdapter.setMemberInfo(privateLetterBO.member_info);
		messageAdapter.setSelf(isSelf);

		messageAdapter.notifyDataSetChanged();
		// With n messages and the header at position 0, position n is the last message, so the
		// list opens at the bottom.
		listView.setSelection(messageList.size());
	}


	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// Whitespace is trimmed before the empty check, so a message of only spaces is refused.
		final String messageText = messageEdit.getText().toString().trim();
		if (TextUtils.isEmpty(messageText)) {
			UiUtils.showMessage(activity, "不能发送空消息！");
		} else {
			// If the thread has not loaded yet, the send does nothing and gives no feedback.
			if(privateLetter != null) {
				HashMap<String, Object> requestMap = new HashMap<>();
				requestMap.put("private_id", privateLetter.private_id);
				requestMap.put("message", messageText);
				String postJson = RequestEncoder.encode(ServiceInterface.addPrivate, requestMap);
				ApiClient.postAsync(postJson, ServiceInterface.addPrivate, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								messageEdit.setText("");
								UiUtils.hideKeyboard(messageEdit);

								// MessageBO is an inner class, so a throwaway PrivateLetterBO
								// instance is needed to create it.
								PrivateLetterBO.MessageBO message = new PrivateLetterBO().new MessageBO();
								message.message = messageText;
								// Mirrors isSelf: 2 when the current user is the thread's
								// be_member, otherwise 1.
								message.position = isSelf ? 2 : 1;
								// Only a local time of day is stored, unlike whatever format the
								// server returns for loaded messages.
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
								message.create_time = sdf.format(new Date());

								// Added locally only after the server reports success, so the
								// input is kept when a send fails.
								messageList.add(message);
								messageAdapter.notifyDataSetChanged();
								listView.setSelection(messageList.size());

								UiUtils.showMessage(activity, result.getResultMsg());
							} else if (result.getResultId() == 0) {
								UiUtils.showMessage(activity, result.getResultMsg());
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(activity, result.getResultMsg());
								UiUtils.startIntent(activity, new Intent(activity, Login.class));
							}
						} else {
							UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
					}
				});
			}
		}
	}

	/**
	 * 加入或移出黑名单
	 */
	private void toggleBlacklist() {
		if(privateLetter != null) {
			HashMap<String, Object> requestMap = new HashMap<>();
			requestMap.put("private_id", privateLetter.private_id);
			String postJson = RequestEncoder.encode(ServiceInterface.addRemovePrivateControl, requestMap);
			ApiClient.postAsync(postJson, ServiceInterface.addRemovePrivateControl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					if (!TextUtils.isEmpty(content)) {
						content = RequestEncoder.decode(content);
					}
					ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
					if (result != null) {
						if (result.getResultId() == 1) {
							// Only the local flag on the current user's side is flipped, for
							// example member_control going from 1 to 0 when isSelf is false.
							// showPopupMenu reads this flag to pick the button label.
							if (privateLetter != null) {
								if (isSelf) {
									privateLetter.be_member_control = privateLetter.be_member_control == 1 ? 0 : 1;
								} else {
									privateLetter.member_control = privateLetter.member_control == 1 ? 0 : 1;
								}
							}
							UiUtils.showMessage(activity, result.getResultMsg());
						} else if (result.getResultId() == 0) {
							UiUtils.showMessage(activity, result.getResultMsg());
						} else if (result.getResultId() == -10) {
							UiUtils.showMessage(activity, result.getResultMsg());
							UiUtils.startIntent(activity, new Intent(activity, Login.class));
						}
					} else {
						UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
				}
			});
		}
	}


	private void showPopupMenu(View view) {
		// hideText is shown while the popup is open; the dismiss listener below hides it again.
		hideText.setVisibility(View.VISIBLE);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.populayout_personal_privateletter_bottom, null);
		// Measured with unspecified specs before the PopupWindow is built around it.
		contentView.measure(0, 0);

		// Created focusable, so the popup takes touch and key input until it is dismissed.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setContentView(contentView);
		popupWindow.setOutsideTouchable(true);

		//各个按钮
		Button personalCenterText = (Button) contentView.findViewById(R.id.populayout_privateletter_text_personalcenter);
		Button blacklist = (Button) contentView.findViewById(R.id.populayout_privateletter_text_blacklist);
		Button cancelText = (Button) contentView.findViewById(R.id.populayout_privateletter_text_cancel);
		personalCenterText.setOnClickListener(this);
		blacklist.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		//初始化黑名单按钮文字
		if (privateLetter != null) {
			// The flag checked matches the one toggleBlacklist flips: be_member_control when
			// isSelf, member_control otherwise.
			if ((!isSelf && privateLetter.member_control == 1) || (isSelf && privateLetter.be_member_control == 1)) {
				blacklist.setText("从黑名单中移除");
			} else {
				blacklist.setText("加入黑名单");
			}
		}

		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Anchored to sendButton only to reach its window; the popup is placed at the bottom of
		// the screen.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hideText.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_data_text_refresh :
				loadPrivateLetter();
				break;
			case R.id.personal_privateletter_title_image_leftback:
				UiUtils.closeActivity(activity);
				break;
			case R.id.personal_privateletter_title_image_rightselect:
				// The keyboard is hidden first so the bottom popup is not covered.
				UiUtils.hideKeyboard(messageEdit);
				showPopupMenu(sendButton);
				break;
			case R.id.head_privateletter_text:
				loadMoreMessages();
				break;
			//发送消息
			case R.id.personal_privateletter_btn_send:
				if (App.currentUser != null && App.currentUser.getUserId() > 0) {
					sendMessage();
				} else {
					UiUtils.showMessage(activity, "请先登录");
					Intent loginIntent = new Intent(activity, Login.class);
					// Starts Login for a result with request code 963 and, unlike the failed first
					// load, keeps this screen open.
					UiUtils.startIntentForResult(activity, loginIntent , 963);
				}
				break;
			//个人中心
			case R.id.populayout_privateletter_text_personalcenter:
				if (privateLetter != null && App.currentUser != null) {
					Intent personalIntent = new Intent(PersonalCenterPrivateLetterActivity.this, PersonalCenterMainActivity.class);
					// Opens the other party's profile, using the same choice of side as the title.
					personalIntent.putExtra("member_id", (App.currentUser.getUserId() != privateLetter.be_member_id ? privateLetter.be_member_id : privateLetter.member_id));
					// The popup is dismissed before the activity is closed and the profile screen
					// is started.
					popupWindow.dismiss();
					UiUtils.closeActivity(activity);
					UiUtils.startIntent(activity, personalIntent);
				}
				break;
			//加入黑名单
			case R.id.populayout_privateletter_text_blacklist:
				if (App.currentUser != null && App.currentUser.getUserId() > 0) {
					toggleBlacklist();
				} else {
					UiUtils.showMessage(activity, "请先登录");
					Intent loginIntent = new Intent(activity, Login.class);
					UiUtils.startIntentForResult(activity, loginIntent , 963);
				}
				// The popup is dismissed on both paths, whether or not the toggle request was
				// sent.
				popupWindow.dismiss();
				break;
			//取消
			case R.id.populayout_privateletter_text_cancel:
				popupWindow.dismiss();
				break;
		}
	}
}
