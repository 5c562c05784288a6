/*
 * Runs the first registration step: the user gets an SMS code for a phone number, and the server
 * checks that code before the screen moves on. sendCode asks for the code, then disables the
 * button until a countdown ends or the request fails. checkCode validates the phone number, the
 * code and the agreement box in that order before it posts the check. Only a resultId of 1 opens
 * RegisterSecond, and this screen closes at the same time. The countdown timer is shared by
 * sendCode, its inner class and onDestroy.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 注册第一步: phone number and SMS code (getRegisterSMS, then checkPhoneCode); a checked code
 * goes on to RegisterSecond with the extras tel and verificationCode.
 */
public class RegisterFirst extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button nextButton;
	private CheckBox agreeCheck;
	private TextView ruleText;
	private SmsCountDownTimer countDownTimer;

	@Override
	protected void initView() {
		setContentView(R.layout.register_first);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_register_title), this);
		phoneEdit = (EditText) findViewById(R.id.register_phone_et);
		codeEdit = (EditText) findViewById(R.id.register_code_et);
		getCodeButton = (Button) findViewById(R.id.register_get_code_btn);
		nextButton = (Button) findViewById(R.id.register_next_btn);
		agreeCheck = (CheckBox) findViewById(R.id.register_agree_cb);
		ruleText = (TextView) findViewById(R.id.register_rule_tv);
		// Sixty seconds counted in one-second ticks; onTick and onFinish drive the button text.
		countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
		getCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		ruleText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.register_get_code_btn) {
			sendCode();
		} else if (id == R.id.register_next_btn) {
			checkCode();
		} else if (id == R.id.register_rule_tv) {
			UiUtils.startIntent(this, new Intent(this, UserRule.class));
		}
	}

	/**
	 * Trimmed so surrounding spaces neither fail validation nor reach the server.
	 */
	private String phone() {
		return phoneEdit.getText().toString().trim();
	}

	private void sendCode() {
		if (!AppUtils.isValidPhone(phone())) {
			UiUtils.showMessage(this, getString(R.string.screens_register_bad_phone));
			return;
		}
		// Disabled before the request so repeated taps can't send several SMS requests. It is
		// re-enabled by a failed or non-1 reply, or by the countdown's onFinish after a success.
		getCodeButton.setEnabled(false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The number is encoded with TencentTokenStore before sending; the unencoded value is kept
		// for validation.
		params.put("tel", TencentTokenStore.encode(phone()));
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getRegisterSMS, params), ServiceInterface.getRegisterSMS,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO != null && resultBO.getResultId() == 1) {
							// The countdown starts only after the server accepts the request, and
							// the button stays disabled until it finishes.
							countDownTimer.start();
						} else {
							getCodeButton.setEnabled(true);
						}
						// The server's message is shown for success and refusal alike whenever it
						// is non-empty.
						if (resultBO != null && !TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(RegisterFirst.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						getCodeButton.setEnabled(true);
						UiUtils.showNetworkError(RegisterFirst.this);
					}
				});
	}

	private void checkCode() {
		final String tel = phone();
		final String code = codeEdit.getText().toString().trim();
		if (!AppUtils.isValidPhone(tel)) {
			UiUtils.showMessage(this, getString(R.string.screens_register_bad_phone));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			UiUtils.showMessage(this, getString(R.string.screens_register_need_code));
			return;
		}
		// The agreement box is checked last, after the phone and code checks, so the user sees the
		// first problem in that order.
		if (!agreeCheck.isChecked()) {
			UiUtils.showMessage(this, getString(R.string.screens_register_need_agree));
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The check posts the encoded number, but the extras passed on below carry the plain tel
		// and code.
		params.put("tel", TencentTokenStore.encode(tel));
		params.put("verificationCode", code);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.checkPhoneCode, params), ServiceInterface.checkPhoneCode,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO != null && resultBO.getResultId() == 1) {
							Intent intent = new Intent(RegisterFirst.this, RegisterSecond.class);
							intent.putExtra("tel", tel);
							intent.putExtra("verificationCode", code);
							// startAndFinish closes this step, so Back from RegisterSecond does
							// not return here.
							UiUtils.startAndFinish(RegisterFirst.this, intent);
						} else if (resultBO != null && !TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(RegisterFirst.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(RegisterFirst.this);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancelled first so no further tick writes to the button after the screen is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	private class SmsCountDownTimer extends CountDownTimer {
		SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 59400 ms → 59.
			getCodeButton.setText(getString(R.string.screens_register_resend, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Restores the button after the full minute so another code can be requested.
			getCodeButton.setEnabled(true);
			getCodeButton.setText(R.string.screens_register_get_code);
		}
	}
}
