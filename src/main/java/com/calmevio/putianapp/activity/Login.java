/*
 * Logs the user in from the account and password fields and, on success, records the user app-wide
 * and on the device before closing. login checks both fields and uses loggingIn and the disabled
 * button to allow one request at a time, then posts doUserLogin; both callbacks release that
 * guard. onLoggedIn stores the user and the credentials, announces any received coins and posts
 * the push binding. It then sets RESULT_OK and closes. The register, quick-register and
 * forgot-password links each open their own screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 登录: user name (phone or nickname) + password, sent as doUserLogin. On success the user is
 * stored (TencentTokenStore.saveUser) and becomes App.currentUser; App.sessionKey holds its
 * sessionKey. Callers re-check App.currentUser when they come back, so no result data is returned.
 */
public class Login extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText accountEdit;
	private EditText passwordEdit;
	private CheckBox showPasswordCheck;
	private CheckBox rememberCheck;
	private Button loginButton;
	private TextView registerText;
	private TextView forgetText;
	/**
	 * True while a login request is in flight; it blocks a second tap until a callback clears it.
	 */
	private boolean loggingIn = false;

	@Override
	protected void initView() {
		setContentView(R.layout.login);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_login_title), this);

		accountEdit = (EditText) findViewById(R.id.login_account_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		showPasswordCheck = (CheckBox) findViewById(R.id.login_show_password_cb);
		rememberCheck = (CheckBox) findViewById(R.id.login_remember_cb);
		loginButton = (Button) findViewById(R.id.login_btn);
		registerText = (TextView) findViewById(R.id.login_register_tv);
		forgetText = (TextView) findViewById(R.id.login_forget_tv);

		// Prefills the account with the last saved user name.
		String lastName = TencentTokenStore.getUserName(this);
		if (!TextUtils.isEmpty(lastName)) {
			accountEdit.setText(lastName);
		}
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Puts the cursor back after the last character once the password display has been
				// switched.
				passwordEdit.setSelection(passwordEdit.getText().length());
			}
		});
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		// Quick registration has no field; its view is looked up only to attach the listener.
		findViewById(R.id.login_quick_register_tv).setOnClickListener(this);
		forgetText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn) {
			login();
		} else if (id == R.id.login_register_tv) {
			UiUtils.startIntent(this, new Intent(this, RegisterFirst.class));
		} else if (id == R.id.login_quick_register_tv) {
			UiUtils.startIntent(this, new Intent(this, Register.class));
		} else if (id == R.id.login_forget_tv) {
			UiUtils.startIntent(this, new Intent(this, FindPassword.class));
		}
	}

	private void login() {
		final String account = accountEdit.getText().toString().trim();
		// Both fields are trimmed, so leading or trailing spaces in the password are dropped
		// before hashing and saving.
		final String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			UiUtils.showMessage(this, getString(R.string.screens_login_need_account));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			UiUtils.showMessage(this, getString(R.string.screens_login_need_password));
			return;
		}
		// Checked after validation, so an empty field still shows its message while a request is
		// running.
		if (loggingIn) {
			return;
		}
		loggingIn = true;
		// The button stays disabled until either callback enables it again.
		loginButton.setEnabled(false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The name goes through TencentTokenStore.encode, and the password is sent only as its MD5
		// hash.
		params.put("userName", TencentTokenStore.encode(account));
		params.put("passWord", Md5Util.md5(password));
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// Reset before parsing, so an unreadable answer still frees the button.
						loggingIn = false;
						loginButton.setEnabled(true);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(Login.this);
							return;
						}
						UserBO user = null;
						if (resultBO.getResultId() == 1) {
							user = ApiHelper.fromJson(resultBO.getResultData(), UserBO.class);
						}
						// Success needs result 1, parsable user data and a user id above zero;
						// anything else shows the server message if there is one.
						if (user != null && user.getUserId() > 0) {
							onLoggedIn(user, password);
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(Login.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						loggingIn = false;
						loginButton.setEnabled(true);
						UiUtils.showNetworkError(Login.this);
					}
				});
	}

	private void onLoggedIn(UserBO user, String password) {
		// The remember choice is stored on the user and also passed to saveUser.
		boolean remember = rememberCheck.isChecked();
		user.setRemember(remember);
		App.currentUser = user;
		App.sessionKey = user.getSessionKey();
		TencentTokenStore.saveUser(this, user, remember);
		TencentTokenStore.saveUserName(this, user.getUserName());
		// The trimmed password is saved as typed, not as the hash that was sent.
		TencentTokenStore.savePassword(this, password);
		// Coins granted on login are announced only when the count is above zero.
		if (user.getReceiveCoin() > 0) {
			UiUtils.showMessage(this, getString(R.string.screens_login_receive_coin, user.getReceiveCoin()));
		}
		// Fired without waiting; its answer is ignored.
		postJpush(user);
		UiUtils.hideKeyboard(loginButton);
		// RESULT_OK is set before the activity closes, so the result reaches the caller.
		setResult(RESULT_OK);
		UiUtils.closeActivity(this);
	}

	/**
	 * Binds this device's push registration id to the user who just logged in, as the start-up
	 * auto-login does.
	 */
	private void postJpush(UserBO user) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The registration id is sent together with the user's phone number turned into text by
		// String.valueOf.
		params.put("registrationID", App.registrationId);
		params.put("member_mobile", String.valueOf(user.getUserTel()));
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.postJpush, params), ServiceInterface.postJpush,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
					}
				});
	}
}
