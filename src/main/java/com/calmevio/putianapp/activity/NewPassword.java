/*
 * Sets a new password after phone verification. The phone number and verification code come in as
 * intent extras. The confirm button validates the two fields, then ResetPasswordTask posts the
 * reset with the phone number encoded by TencentTokenStore, an MD5 hash of the password and the
 * code. A positive resultId shows the server message and closes the screen; any other reply shows
 * the server message, or a generic retry message when there is none.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.EditTextWatcher;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.PasswordValidator;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class NewPassword extends BaseActivity {

	private EditText passwordEdit, againPasswordEdit;
	private String phoneNumber, verificationCode;
	private ImageButton confirmButton;
	private TitleBar titleBar;

	@Override
	protected void initView() {
		// Read from the extra "phone_number_et"; when it is missing or empty, no "userName" is
		// sent.
		phoneNumber = getIntent().getStringExtra("phone_number_et");
		// Sent with the reset request, as the proof that the phone is the user's.
		verificationCode = getIntent().getStringExtra("verificationCode");
		setContentView(R.layout.new_password);
		initTitleBar();

		passwordEdit = (EditText) findViewById(R.id.et_password);
		// These overrides only forward to EditTextWatcher, so both fields get that class's
		// behaviour unchanged.
		passwordEdit.addTextChangedListener(new EditTextWatcher(passwordEdit) {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				super.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				super.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {

				super.afterTextChanged(s);
			}
		});
		againPasswordEdit = (EditText) findViewById(R.id.et_again_password);
		againPasswordEdit.addTextChangedListener(new EditTextWatcher(
				againPasswordEdit) {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				super.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				super.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {

				super.afterTextChanged(s);
			}
		});
		confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // checkInput only validates the first field and that the second is filled; the
                // match check follows here.
                if (checkInput()) {
                    // Both fields are compared after trimming, the same way checkInput reads them.
                    if (!passwordEdit.getText().toString().trim().equals(againPasswordEdit.getText().toString().trim())) {
                        UiUtils.showMessage(NewPassword.this, "确认密码错误请重输");
                    } else {
                        UiUtils.hideKeyboard(v);
                        // The task is built on the UI thread, where its constructor reads the
                        // password field.
                        new ResetPasswordTask(NewPassword.this,
                                R.string.posting_data, R.string.posting_data_fail)
                                .execute();
                    }
                }
			}
		});

	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("修改密码", this);
		titleBar.setBackButton(this);
	}

	class ResetPasswordTask extends LoadingTask {
		private String password;

		public ResetPasswordTask(final Context context, final int progressMsg,
				final int errorMsg) {
			super(context, progressMsg, errorMsg);
			// Taken here so doInBackground never touches the view; it is taken as typed, without
			// the trim used in checkInput.
			this.password = passwordEdit.getText().toString();// 密码
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestReset(params);
		}

		/**
		 * Builds the request map, encodes it for the password-reset service, posts it with the
		 * blocking postSync and parses the reply as a ResultBO.
		 */
		protected ResultBO requestReset(final Object... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(phoneNumber)) {
				final String phoneNumberTencent = TencentTokenStore
						.encode(phoneNumber);
				data.put("userName", phoneNumberTencent);
			}
			// Only the MD5 hash of the password is put in the request.
			data.put("userPwd", Md5Util.md5(password));
			data.put("verificationCode", verificationCode);
			final String sendData = RequestEncoder.encode(
					ServiceInterface.fogetPassWord, data);
			String response = ApiClient.postSync(sendData,
					ServiceInterface.fogetPassWord);
			return ApiHelper.fromJson(response, ResultBO.class);
		}

		@Override
		public void onResult(final Object result) {
			handleResult((ResultBO) result);
		}

		public void handleResult(final ResultBO result) {
			if (result != null) {
				// Any positive resultId counts as success, not just 1.
				if (result.getResultId() > 0) {
					UiUtils.showMessage(NewPassword.this, result.getResultMsg());
					UiUtils.closeActivity(NewPassword.this);
				} else {
					if (result.getResultMsg() == null
							|| result.getResultMsg().equals("")) {
						UiUtils.showMessage(NewPassword.this, "请求失败，请重试！");
					} else {
						UiUtils.showMessage(NewPassword.this,
								result.getResultMsg());
					}
				}
			}
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure, showing its message: empty, then
	 * length outside 8 to 16 (inclusive), then PasswordValidator, then an empty confirm field. For
	 * example, "abc1" passes the empty check but fails on length 4.
	 */
	private boolean checkInput() {
		boolean submit = false;
		if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
			UiUtils.showMessage(this, "请输入密码");
		} else if (passwordEdit.getText().toString().trim().length() < 8
				|| passwordEdit.getText().toString().trim().length() > 16) {
			UiUtils.showMessage(this, "密码长度需在8至16个字符内");
		} else {
			if (!PasswordValidator.isValid(passwordEdit.getText().toString().trim())) {
				UiUtils.showMessage(this, "密码必须数字、字符组合");
			} else {
				if (TextUtils.isEmpty(againPasswordEdit.getText().toString()
						.trim())) {
					UiUtils.showMessage(this, "请确认密码");
				} else {
					submit = true;
				}
			}
		}
		return submit;
	}

}
