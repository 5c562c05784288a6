/*
 * Shows the current user's avatar, name, phone and QR image from App.currentUser, under a title
 * bar with a back button. When there is no current user, every view keeps what the layout gives
 * it.
 */
package com.calmevio.putianapp.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.widget.TitleBar;

import net.tsz.afinal.FinalBitmap;

public class QrCode extends BaseActivity {
	private TitleBar titleBar;
	private ImageView userPhotoView, qrCodeView;
	private TextView userNameText, userTelText;
	private FinalBitmap imageLoader;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_qr_code);
		// Created before initViews runs, since initViews uses it to load both the avatar and the
		// QR image from the user's avatar and code values.
		imageLoader = FinalBitmap.create(this)
				.a(R.drawable.discover_list_touxiang);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the title bar and fills in the current user's avatar, name,
	 * phone and QR image; each field is set only when the user exists and the value is non-empty.
	 */
	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setBackButton(this);
		titleBar.setTitle("二维码名片", this);
		
		userPhotoView = (ImageView) findViewById(R.id.iv_userPhoto);
		userNameText = (TextView) findViewById(R.id.tv_userName);
		userTelText = (TextView) findViewById(R.id.tv_userTel);
		qrCodeView = (ImageView) findViewById(R.id.iv_qrCode);
		// A field left empty keeps its layout value; nothing is cleared here.
		if (App.currentUser != null) {
			if (!TextUtils.isEmpty(App.currentUser.getUserAvatar())) {
				imageLoader.display(userPhotoView, App.currentUser.getUserAvatar());
			}
			if (!TextUtils.isEmpty(App.currentUser.getUserName())) {
				userNameText.setText(App.currentUser.getUserName());
			}
			if (!TextUtils.isEmpty(App.currentUser.getUserTel())) {
				userTelText.setText(App.currentUser.getUserTel());
			}
			if (!TextUtils.isEmpty(App.currentUser.getUserCode())) {
				imageLoader.display(qrCodeView, App.currentUser.getUserCode());
			}
		}
	}
}
