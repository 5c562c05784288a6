package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 账户设置: the account rows that have their own screens (change password, signature, my QR
 * card). Opens Login when nobody is logged in.
 */
public class AccountSettings extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView userNameText;

	@Override
	protected void initView() {
		setContentView(R.layout.account_settings);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_account_title), this);
		userNameText = (TextView) findViewById(R.id.account_user_name_tv);
		findViewById(R.id.account_password_tv).setOnClickListener(this);
		findViewById(R.id.account_sign_tv).setOnClickListener(this);
		findViewById(R.id.account_qrcode_tv).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoggedIn()) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
			finish();
			return;
		}
		userNameText.setText(App.currentUser.getUserName());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.account_password_tv) {
			UiUtils.startIntent(this, new Intent(this, ChangePassword.class));
		} else if (id == R.id.account_sign_tv) {
			UiUtils.startIntent(this, new Intent(this, UserSign.class));
		} else if (id == R.id.account_qrcode_tv) {
			UiUtils.startIntent(this, new Intent(this, QrCode.class));
		}
	}
}
