/*
 * Runs the forgotten-password screen: the user enters a phone number, requests an SMS code, then
 * types the code and a new password twice. Tapping the get-code button runs SendCodeTask, and a
 * successful reply starts a 60-second countdown that locks that button. The confirm button and the
 * title bar's right button share one path: validateInputs, then CheckCodeTask, whose success
 * starts ResetPasswordTask, whose success closes the activity. Four text watchers strip spaces
 * from the ends of each field and enable the confirm button only while all four fields are
 * non-empty. The window-focus, pause and click flags decide when to show a toast warning that the
 * app is being switched.
 */
package com.calmevio.putianapp.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.PasswordValidator;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.List;

public class FindPassword extends BaseActivity {
	private ImageView ivBack;
	private EditText phoneEt;
	private EditText codeEt;
	private TextView getCodeBtn;
	private EditText passwordEt;
	private ImageView ivEyePassword;
	private EditText confirmPasswordEt;
	private ImageView ivEyeConfirm;
	private TextView confirmBtn;

	private TitleBar titleBar;

	/**
	 * Created once in initView and restarted by each successful SendCodeTask; onDestroy cancels it
	 * and sets it to null.
	 */
	private CodeCountDownTimer countDownTimer;
	private boolean codeTimerRunning = false;

	@Override
	protected void initView() {
		setContentView(R.layout.find_password);

		setupTitleBar();

		// 60000 ms in 1000 ms steps gives about one tick per second, so the button label counts
		// down from roughly 59 before onFinish re-enables it.
		countDownTimer = new CodeCountDownTimer(60000, 1000);

		// 返回按钮
		ivBack = (ImageView) this.findViewById(R.id.iv_back);
		// Leaves the screen without running any request.
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UiUtils.closeActivity(FindPassword.this);
			}
		});

		// 手机号输入框
		phoneEt = (EditText) this.findViewById(R.id.phone_number_et);

		// 验证码输入框
		codeEt = (EditText) this.findViewById(R.id.phone_code_et);

		// 获取验证码按钮
		getCodeBtn = (TextView) this.findViewById(R.id.get_code_btn);

		// 设置密码
		passwordEt = (EditText) this.findViewById(R.id.et_passWord);

		ivEyePassword = (ImageView) this.findViewById(R.id.iv_eye);
		ivEyePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between masked and shown password; the icon swaps with the state so it
				// always shows whether the text is currently visible.
				if(passwordVisible){
					passwordVisible = false;
					ivEyePassword.setImageResource(R.drawable.login_icon_close);

					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordVisible = true;
					ivEyePassword.setImageResource(R.drawable.login_icon_open);

					passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				passwordEt.setSelection(passwordEt.length());
			}
		});

		// 确认密码
		confirmPasswordEt = (EditText) this.findViewById(R.id.et_passWord_again);

		ivEyeConfirm = (ImageView) this.findViewById(R.id.iv_eye_again);
		ivEyeConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the first password field, but it keeps its own flag so each field
				// can be shown or hidden on its own.
				if(confirmPasswordVisible){
					confirmPasswordVisible = false;
					ivEyeConfirm.setImageResource(R.drawable.login_icon_close);

					confirmPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					confirmPasswordVisible = true;
					ivEyeConfirm.setImageResource(R.drawable.login_icon_open);

					confirmPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				confirmPasswordEt.setSelection(confirmPasswordEt.length());
			}
		});

		// 确认按钮
		confirmBtn = (TextView) this.findViewById(R.id.confirm_btn);

		// Only an empty trimmed phone number is rejected here; the format is left to the server's
		// reply.
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this as a user action, so the focus change this tap may cause does not
				// trigger the app-switch toast.
				userClicked = true;
				if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
					UiUtils.showMessage(FindPassword.this, "请输入手机号");
				} else {
					// The task copies the trimmed phone number in its constructor, so later edits
					// do not change the request already being sent.
					SendCodeTask sendCodeTask = new SendCodeTask(FindPassword.this, R.string.posting_data, R.string.posting_data_fail);
					sendCodeTask.execute();
				}
			}
		});

		// Does the same as the title bar's right button set in setupTitleBar.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userClicked = true;

				//验证验证码
				if(validateInputs()) {
					UiUtils.hideKeyboard(v);
					CheckCodeTask checkCodeTask = new CheckCodeTask(FindPassword.this, R.string.posting_data, R.string.posting_data_fail);
					checkCodeTask.execute();
				}
			}
		});

		// 手机号码输入框变化事件监听
		phoneEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Calling setText inside onTextChanged fires this watcher again; on that second
				// pass the text equals its own trim, so the enable logic runs. For example, " 138"
				// becomes "138" and the button state is then updated for "138".
				String oldValue = phoneEt.getText().toString();
				if (oldValue.length() > 0) {
					String newValue = oldValue.trim();
					if (!oldValue.equals(newValue)) {
						phoneEt.setText(newValue);
						phoneEt.setSelection(phoneEt.length());
					} else {
						// Any non-empty phone number re-enables the get-code button and darkens
						// its text.
						getCodeBtn.setEnabled(true);
						getCodeBtn.setTextColor(Color.parseColor("#000000"));


						// The confirm button needs all four fields non-empty; this watcher tests
						// the other three, since its own field is already known to be non-empty.
						if (codeEt.getText().toString().trim().length() > 0 && passwordEt.getText().toString().trim().length() > 0 && confirmPasswordEt.getText().toString().trim().length() > 0) {
							confirmBtn.setEnabled(true);
							confirmBtn.setBackgroundResource(R.drawable.input_btn_blue_radius);
						} else {
							confirmBtn.setEnabled(false);
							confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
						}

					}
				} else {
					// 手机号为空时
					getCodeBtn.setEnabled(false);
					// Grey text marks the get-code button as disabled, matching the colour the
					// countdown uses.
					getCodeBtn.setTextColor(Color.parseColor("#999999"));

					confirmBtn.setEnabled(false);
					confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 验证码输入框监听事件
		codeEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same trim-and-recheck pattern as the phone watcher; an empty code always
				// disables confirm, whatever the other fields hold.
				String oldValue = codeEt.getText().toString();
				if (oldValue.length() > 0) {
					String newValue = oldValue.trim();
					if (!oldValue.equals(newValue)) {
						codeEt.setText(newValue);
						codeEt.setSelection(codeEt.length());
					} else {
						// 验证码不为空
						if (phoneEt.getText().toString().trim().length() > 0 && passwordEt.getText().toString().trim().length() > 0 && confirmPasswordEt.getText().toString().trim().length() > 0) {
							confirmBtn.setEnabled(true);
							confirmBtn.setBackgroundResource(R.drawable.input_btn_blue_radius);
						} else {
							confirmBtn.setEnabled(false);
							confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
						}
					}
				} else {
					// 验证码为空时
					confirmBtn.setEnabled(false);
					confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 密码输入框监听事件
		passwordEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Because this watcher writes back the trimmed text, the password field keeps no
				// spaces at either end after an edit, which is why ResetPasswordTask can read it
				// without trimming.
				String oldValue = passwordEt.getText().toString();
				if (oldValue.length() > 0) {
					String newValue = oldValue.trim();
					if (!oldValue.equals(newValue)) {
						passwordEt.setText(newValue);
						passwordEt.setSelection(passwordEt.length());
					} else {
						// 密码输入框不为空
						if (phoneEt.getText().toString().trim().length() > 0 && codeEt.getText().toString().trim().length() > 0 && confirmPasswordEt.getText().toString().trim().length() > 0) {
							confirmBtn.setEnabled(true);
							confirmBtn.setBackgroundResource(R.drawable.input_btn_blue_radius);
						} else {
							confirmBtn.setEnabled(false);
							confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
						}
					}
				} else {
					// 密码输入框为空时
					confirmBtn.setEnabled(false);
					confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 确认密码输入框监听事件
		confirmPasswordEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the password watcher, so both password fields hold trimmed text when
				// validateInputs compares them.
				String oldValue = confirmPasswordEt.getText().toString();
				if (oldValue.length() > 0) {
					String newValue = oldValue.trim();
					if (!oldValue.equals(newValue)) {
						confirmPasswordEt.setText(newValue);
						confirmPasswordEt.setSelection(confirmPasswordEt.length());
					} else {
						// 确认密码不为空
						if (phoneEt.getText().toString().trim().length() > 0 && codeEt.getText().toString().trim().length() > 0 && passwordEt.getText().toString().trim().length() > 0) {
							confirmBtn.setEnabled(true);
							confirmBtn.setBackgroundResource(R.drawable.input_btn_blue_radius);
						} else {
							confirmBtn.setEnabled(false);
							confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
						}
					}
				} else {
					// 确认密码为空时
					confirmBtn.setEnabled(false);
					confirmBtn.setBackgroundResource(R.drawable.shape_dddddd_23dp_radius_bg);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops any pending onTick or onFinish from updating the get-code button after the
		// activity is destroyed.
		if (countDownTimer != null) { // 如果已执行倒计时操作
			countDownTimer.cancel(); // 取消倒计时
			countDownTimer = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * userClicked is set by the two button taps and by onPause, and nothing in this class clears
	 * it afterwards.
	 */
	boolean userClicked = false;
	boolean focusToggle = false;
	/**
	 * Set in onPause; while true, focus changes show no toast.
	 */
	boolean paused = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Reads the class name of the top activity in the most recent running task.
        List<RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        String top = taskInfos.get(0).topActivity.getClassName();

        // 当前界面在栈顶时不做额外处理
        if (top.contains("com.calmevio.putianapp.activity.FindPassword")) {
        }

		// Starts false, so gaining focus sets it true and losing focus sets it false. The toast
		// appears only on that false step, and only if neither a pause nor a user click has
		// happened.
		focusToggle = !focusToggle;
		if (!focusToggle && !paused && !userClicked) {
			// 你当前应用正在切换，请谨慎输入敏感内容
			Toast.makeText(getApplicationContext(), "您当前应用正在切换，请谨慎输入敏感内容", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		// Setting both flags on pause stops the focus loss that comes with leaving the screen
		// normally from showing the warning.
		super.onPause();
		paused = true;
        userClicked = true;
	}

	/**
	 * 验证码倒计时计时器
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// 获取验证码按钮可用
			getCodeBtn.setEnabled(true);
			getCodeBtn.setTextColor(Color.parseColor("#000000"));
			getCodeBtn.setText("重新获取");

			codeTimerRunning = false;
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// 获取验证码按钮不可用
			getCodeBtn.setEnabled(false);
			getCodeBtn.setTextColor(Color.parseColor("#999999"));
			getCodeBtn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}

	}

	/**
	 * 从服务器端获取验证码
	 */
	class SendCodeTask extends LoadingTask {
		private String phone;

		public SendCodeTask(Context context, int resMessage, int resErrorMessage) {
			super(context, resMessage, resErrorMessage);
			// Read on the UI thread when the task is built, before doInBackground runs.
			phone = phoneEt.getText().toString().trim();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request(params);
		}

		protected ResultBO request(Object... params) {
			ResultBO resultBO = null;
			ServiceInterface service = ServiceInterface.getFogetSMS;

			// 建立请求参数
			HashMap<String, Object> bizParams = new HashMap<String, Object>();
			// The phone number is sent only after passing through the encode helper, under the key
			// userName.
			bizParams.put("userName", TencentTokenStore.encode(phone));

			String url = RequestEncoder.encode(service, bizParams);
			// A synchronous call, which is acceptable here because it runs from doInBackground and
			// not on the UI thread.
			String result = ApiClient.getSync(url, ServiceInterface.getFogetSMS);
			resultBO = ApiHelper.fromJson(result, ResultBO.class);

			return resultBO;
		}

		@Override
		public void onResult(Object result) {
			ResultBO resultBO = (ResultBO) result;
			handleResult(resultBO);
		}

		public void handleResult(ResultBO resultBO) {
			// A null result shows nothing from this handler.
			if (null != resultBO) {
				// A resultId above zero counts as success: the server's message is shown and the
				// countdown starts, locking the get-code button. A zero or negative id shows the
				// server's message, or a fixed resend prompt when that message is null or empty.
				if (resultBO.getResultId() > 0) {
					UiUtils.showMessage(FindPassword.this, resultBO.getResultMsg());

					countDownTimer.start();
				} else {
					if (resultBO.getResultMsg() != null
							&& !resultBO.getResultMsg().equals("")) {
						 UiUtils.showMessage(FindPassword.this, resultBO.getResultMsg());
					} else {
						 UiUtils.showMessage(FindPassword.this, "发送失败，请重新获取！");
					}
				}
			}
		}
	}

	private boolean passwordVisible = false;
	private boolean confirmPasswordVisible = false;

	/**
	 * Checks in a fixed order and shows only the first failure: phone, code, password present,
	 * length 8 to 16, PasswordValidator, confirmation present, then match. All checks use trimmed
	 * text. For example, "abc123" has length 6 and stops at the length message; "abcdefgh" passes
	 * the length check and then depends on PasswordValidator.isValid.
	 */
	private boolean validateInputs() {
		boolean valid = false;

		//验证手机号
		if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
			UiUtils.showMessage(FindPassword.this, "请输入手机号");
		} else if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {//验证验证码是否为空
			UiUtils.showMessage(FindPassword.this, "请输入验证码");
		} else {
			//判断登陆密码是否合法
			if (TextUtils.isEmpty(passwordEt.getText().toString().trim())) {
				UiUtils.showMessage(FindPassword.this, "请输入密码");
			} else if (passwordEt.getText().toString().trim().length() < 8
					|| passwordEt.getText().toString().trim().length() > 16) {
				UiUtils.showMessage(FindPassword.this, "密码长度需在8至16个字符内");
			} else if (!PasswordValidator.isValid(passwordEt.getText().toString().trim())) {
				UiUtils.showMessage(FindPassword.this, "密码必须数字、字符组合");
			} else if (TextUtils.isEmpty(confirmPasswordEt.getText().toString().trim())) {//确认登录密码是否为空
				UiUtils.showMessage(FindPassword.this, "请确认密码");
			} else if (!passwordEt.getText().toString().trim().equals(confirmPasswordEt.getText().toString().trim())) {
				UiUtils.showMessage(FindPassword.this, "确认密码错误请重输");
			} else {
				valid = true;
			}
		}

		return valid;
	}

	class CheckCodeTask extends LoadingTask {
		private String userName;
		private String code;

		public CheckCodeTask(Context context, int resMessage, int resErrorMessage) {
			super(context, resMessage, resErrorMessage);

			// Phone and code are captured at construction on the UI thread, just after
			// validateInputs has accepted them.
			userName = phoneEt.getText().toString().trim();
			code = codeEt.getText().toString().trim();
		}

		@Override
		public void onResult(Object result) {
			ResultBO resultBO = (ResultBO) result;

			handleResult(resultBO);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request(params);
		}

		protected ResultBO request(Object... params) {
			ResultBO resultBO = null;

			ServiceInterface service = ServiceInterface.checkMessageCode;
			HashMap<String, Object> bizParams = new HashMap<String, Object>();

			bizParams.put("userName", TencentTokenStore.encode(userName));
			// The code is sent as typed after trimming; only the phone number goes through the
			// encode helper.
			bizParams.put("verificationCode", code);

			String url = RequestEncoder.encode(service, bizParams);
			String result = ApiClient.getSync(url, ServiceInterface.checkMessageCode);
			resultBO = ApiHelper.fromJson(result, ResultBO.class);

			return resultBO;
		}

		public void handleResult(ResultBO resultBO) {
			if (null != resultBO) {
				// A positive resultId means the code was accepted. The password reset is started
				// only from here, so it never runs without a successful code check.
				if (resultBO.getResultId() > 0) {
					// 请求成功
					ResetPasswordTask resetPasswordTask = new ResetPasswordTask(FindPassword.this,R.string.posting_data, R.string.posting_data_fail);
					resetPasswordTask.execute();
				} else {
					if (resultBO.getResultMsg() != null && !resultBO.getResultMsg().equals("")) {
						UiUtils.showMessage(FindPassword.this, resultBO.getResultMsg());
					} else {
						UiUtils.showMessage(FindPassword.this, "发送失败，请重新获取！");
					}
				}
			}
		}
	}

	/**
	 * 修改用户密码
	 */
	class ResetPasswordTask extends LoadingTask {
		private String password;
		
		public ResetPasswordTask(Context context, int resMessage,
				int resErrorMessage) {
			super(context, resMessage, resErrorMessage);
				// Read untrimmed, but the watchers have already removed any spaces at either end,
				// so it matches the value validateInputs checked.
				password = passwordEt.getText().toString();
		}

		@Override
		public void onResult(Object result) {
			ResultBO resultBO = (ResultBO) result;
			handleResult(resultBO);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request(params);
		}

		protected ResultBO request(Object... params) {
			ResultBO resultBO = null;

			ServiceInterface service = ServiceInterface.fogetPassWord;

			HashMap<String, Object> bizParams = new HashMap<String, Object>();
			// The phone field is read again when the request runs rather than being captured;
			// userName is left out of the parameters if that field is empty by then.
			if(!TextUtils.isEmpty(phoneEt.getText().toString().trim())){
				bizParams.put("userName", TencentTokenStore.encode(phoneEt.getText().toString().trim()));
			}
			// The password is passed through Md5Util.md5 before it goes into the request, so the
			// text as typed is not placed in the URL.
			bizParams.put("userPwd", Md5Util.md5(password));// 传递密码

			String url = RequestEncoder.encode(service, bizParams);

			String result = ApiClient.getSync(url,
					ServiceInterface.fogetPassWord);
			resultBO = ApiHelper.fromJson(result, ResultBO.class);

			return resultBO;
		}

		public void handleResult(ResultBO resultBO) {
			if (null != resultBO) {
				// On success the server's message is shown and the activity closes; on failure the
				// user stays on the form with what they typed, and a generic retry message is used
				// when the server gives none.
				if (resultBO.getResultId() > 0) {
					UiUtils.showMessage(FindPassword.this, resultBO.getResultMsg());

					UiUtils.closeActivity(FindPassword.this);
				} else {
					if (resultBO.getResultMsg() != null
							&& !resultBO.getResultMsg().equals("")) {
						 UiUtils.showMessage(FindPassword.this, resultBO.getResultMsg());
					} else {
						 UiUtils.showMessage(FindPassword.this, "请求失败，请重试！");
					}
				}
			}
		}
	}
	
	private void setupTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("找回密码", this);
		titleBar.setBackButton(this);
		// The check-mark button runs the same validate, hide-keyboard and CheckCodeTask sequence
		// as the confirm button. Unlike that button it does not set userClicked, so its tap can
		// still lead to the focus-change toast.
		titleBar.setRightButton(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInputs()) {
					UiUtils.hideKeyboard(v);
					CheckCodeTask checkCodeTask = new CheckCodeTask(FindPassword.this, R.string.posting_data, R.string.posting_data_fail);
					checkCodeTask.execute();
				}
			}
		}, R.drawable.titlebar_icon_yes_style);
	}
}
