/*
 * Settings screen with four on/off switches for notification categories. loadSettings reads the
 * saved values and sets each switch. Turning a switch sends SettingTask its new state and a type
 * code from 1 to 4, which becomes one request field (answer, operate, activity or notification)
 * set to 1 or 0. onDestroy recycles each switch's bitmaps and nulls the switches, and the load
 * callback checks for that before touching the views.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.NotificationBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.SlipButton;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class Notification extends BaseActivity {

	private SlipButton answerSwitch;
	private SlipButton operateSwitch;
	private SlipButton activitySwitch;
	private SlipButton notificationSwitch;
	private LinearLayout progressLayout;
	private TitleBar titleBar;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_notification);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setBackButton(this);
		titleBar.setTitle("通知设置", this);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		answerSwitch = (SlipButton) findViewById(R.id.btn_answer);
		answerSwitch.setOnCheckChangeListener(new SlipButton.SlipButtonListener() {

			@Override
			public void onCheckChanged(final boolean checkState) {
				if (checkState) {
					// Type code 1 stands for the "answer" field in SettingTask; the other
					// listeners differ only in their code.
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 1);
				} else {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 1);
				}
			}
		});
		operateSwitch = (SlipButton) findViewById(R.id.btn_tiezi);
		operateSwitch.setOnCheckChangeListener(new SlipButton.SlipButtonListener() {

			@Override
			public void onCheckChanged(final boolean checkState) {
				if (checkState) {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 2);
				} else {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 2);
				}
			}
		});
		activitySwitch = (SlipButton) findViewById(R.id.btn_huodong);
		activitySwitch.setOnCheckChangeListener(new SlipButton.SlipButtonListener() {

			@Override
			public void onCheckChanged(final boolean checkState) {
				if (checkState) {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 3);
				} else {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 3);
				}
			}
		});
		notificationSwitch = (SlipButton) findViewById(R.id.btn_tuijian);
		notificationSwitch.setOnCheckChangeListener(new SlipButton.SlipButtonListener() {

			@Override
			public void onCheckChanged(final boolean checkState) {
				if (checkState) {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 4);
				} else {
					new SettingTask(Notification.this, R.string.posting_data,
							R.string.posting_data_fail).execute(checkState, 4);
				}
			}
		});
		loadSettings();
	}

	@Override
	protected void onDestroy() {
		// Each switch's open and close bitmaps are recycled and cleared, then the switch field is
		// nulled.
		if (answerSwitch != null) {
			if (answerSwitch.openBitmap != null) {
				answerSwitch.openBitmap.recycle();
				answerSwitch.openBitmap = null;
			}
			if (answerSwitch.closeBitmap != null) {
				answerSwitch.closeBitmap.recycle();
				answerSwitch.closeBitmap = null;
			}
			// The loadSettings callback tests this null to tell that the screen has been
			// destroyed.
			answerSwitch = null;
		}
		if (operateSwitch != null) {
			if (operateSwitch.openBitmap != null) {
				operateSwitch.openBitmap.recycle();
				operateSwitch.openBitmap = null;
			}
			if (operateSwitch.closeBitmap != null) {
				operateSwitch.closeBitmap.recycle();
				operateSwitch.closeBitmap = null;
			}
			operateSwitch = null;
		}
		if (activitySwitch != null) {
			if (activitySwitch.openBitmap != null) {
				activitySwitch.openBitmap.recycle();
				activitySwitch.openBitmap = null;
			}
			if (activitySwitch.closeBitmap != null) {
				activitySwitch.closeBitmap.recycle();
				activitySwitch.closeBitmap = null;
			}
			activitySwitch = null;
		}
		if (notificationSwitch != null) {
			if (notificationSwitch.openBitmap != null) {
				notificationSwitch.openBitmap.recycle();
				notificationSwitch.openBitmap = null;
			}
			if (notificationSwitch.closeBitmap != null) {
				notificationSwitch.closeBitmap.recycle();
				notificationSwitch.closeBitmap = null;
			}
			notificationSwitch = null;
		}
		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
	}

	/**
	 * Requests the saved settings with an empty parameter map through the async client and applies
	 * them to the switches on resultId 1; -10 shows the message, opens Login and closes this
	 * screen.
	 */
	private void loadSettings() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		final String data = RequestEncoder.encode(
				ServiceInterface.getNotificationSetting, params);
		ApiClient.postAsync(data, ServiceInterface.getNotificationSetting,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String resultString) {
						super.onSuccess(resultString);
						String result = TextUtils.isEmpty(resultString) ? resultString
								: RequestEncoder.decode(resultString);
						ResultBO resultBO = ApiHelper.fromJson(result,
								ResultBO.class);
						if (resultBO != null) {// 请求成功
							if (resultBO.getResultId() == 1) {
								// All four switches are nulled together in onDestroy, so checking
								// one is enough to skip a reply that arrives after the screen is
								// gone.
								if (answerSwitch == null) {
									return;
								}
								// The progress layout is hidden only on a successful load.
								progressLayout.setVisibility(View.GONE);
								NotificationBO setting = ApiHelper.fromJson(
										resultBO.getResultData(),
										NotificationBO.class);
								// A value of 1 turns the switch on; any other value turns it off.
								if (setting.getAnswer() == 1) {
									answerSwitch.setCheck(true);
								} else {
									answerSwitch.setCheck(false);
								}
								if (setting.getOperate() == 1) {
									operateSwitch.setCheck(true);
								} else {
									operateSwitch.setCheck(false);
								}
								if (setting.getActivity() == 1) {
									activitySwitch.setCheck(true);
								} else {
									activitySwitch.setCheck(false);
								}
								if (setting.getNotification() == 1) {
									notificationSwitch.setCheck(true);
								} else {
									notificationSwitch.setCheck(false);
								}
							} else {
								if (resultBO.getResultId() == -10) {
									UiUtils.showMessage(Notification.this,
											resultBO.getResultMsg());
									UiUtils.startIntent(Notification.this,
											new Intent(Notification.this,
													Login.class));
									UiUtils.closeActivity(Notification.this);
								}
							}
						}
					}
				});
	}

	private class SettingTask extends
			LoadingTask {

		@Override protected Object doInBackground(Object[] params) {
			return requestSetting(params);
		}

		protected ResultBO requestSetting(final Object... params) {
			// execute is always called with a Boolean and an Integer, in that order; the casts
			// rely on it.
			Boolean checkState = (Boolean) params[0];
			int notificationType = (Integer) params[1];
			HashMap<String, Object> data = new HashMap<String, Object>();
			// Maps the type code to a single key with 1 for on and 0 for off; a code outside 1 to
			// 4 sends an empty map.
			if (notificationType == 1) {
				if (checkState) {
					data.put("answer", 1);
				} else {
					data.put("answer", 0);
				}
			} else {
				if (notificationType == 2) {
					if (checkState) {
						data.put("operate", 1);
					} else {
						data.put("operate", 0);
					}
				} else {
					if (notificationType == 3) {
						if (checkState) {
							data.put("activity", 1);
						} else {
							data.put("activity", 0);
						}
					} else {
						if (notificationType == 4) {
							if (checkState) {
								data.put("notification", 1);
							} else {
								data.put("notification", 0);
							}
						}
					}
				}
			}
			final String sendData = RequestEncoder.encode(
					ServiceInterface.setNotificationSetting, data);
			String response = ApiClient.postSync(sendData,
					ServiceInterface.setNotificationSetting);
			return ApiHelper.fromJson(response, ResultBO.class);
		}

		public SettingTask(Context context, int progressMsg, int errorMsg) {
			super(context, progressMsg, errorMsg);
		}

		@Override public void onResult(Object result) {
			handleResult((ResultBO) result);
		}

		/**
		 * Shows the message only when the server sent one. The Login check sits inside that test,
		 * so a -10 with an empty message opens nothing.
		 */
		public void handleResult(final ResultBO result) {
			if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
				UiUtils.showMessage(Notification.this, result.getResultMsg());
				if (result.getResultId() == -10) {
					UiUtils.startIntent(Notification.this, new Intent(
							Notification.this, Login.class));
				}
			}
		}
	}
}
