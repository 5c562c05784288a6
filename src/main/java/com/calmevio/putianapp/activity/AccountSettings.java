package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.cropImage.CropImageActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户设置: avatar (picked, cropped by CropImageActivity, sent as changeAvatar), nickname
 * (checkUpdateMemberName, then ModifyNickName), change password, signature and my QR card.
 * Opens Login when nobody is logged in.
 */
public class AccountSettings extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes tell the gallery pick apart from the crop result in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CROP = 2;

	private TitleBar titleBar;
	private TextView userNameText;
	private ImageView avatarImage;

	@Override
	protected void initView() {
		setContentView(R.layout.account_settings);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_account_title), this);
		userNameText = (TextView) findViewById(R.id.account_user_name_tv);
		avatarImage = (ImageView) findViewById(R.id.account_avatar_iv);
		findViewById(R.id.account_avatar_layout).setOnClickListener(this);
		findViewById(R.id.account_nickname_tv).setOnClickListener(this);
		findViewById(R.id.account_password_tv).setOnClickListener(this);
		findViewById(R.id.account_sign_tv).setOnClickListener(this);
		findViewById(R.id.account_qrcode_tv).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the name and avatar are re-read from
		// App.currentUser after ModifyNickName or Login. Without a login the screen opens Login
		// and closes, so the lines below run only for a logged-in user.
		if (!isLoggedIn()) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
			finish();
			return;
		}
		userNameText.setText(App.currentUser.getUserName());
		ImageLoader2.loadImage(this, App.currentUser.getUserAvatar(), avatarImage, R.drawable.touxiang_xiangqing);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.account_avatar_layout) {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			UiUtils.startIntentForResult(this, pick, REQUEST_PICK);
		} else if (id == R.id.account_nickname_tv) {
			new CheckNickNameTask().execute();
		} else if (id == R.id.account_password_tv) {
			UiUtils.startIntent(this, new Intent(this, ChangePassword.class));
		} else if (id == R.id.account_sign_tv) {
			UiUtils.startIntent(this, new Intent(this, UserSign.class));
		} else if (id == R.id.account_qrcode_tv) {
			UiUtils.startIntent(this, new Intent(this, QrCode.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop, or one with no data, does nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// A pick without a URI is ignored. The picked image is cropped first, and
		// CropImageActivity answers with the cropped file's path as "imagePath".
		if (requestCode == REQUEST_PICK && data.getData() != null) {
			Intent crop = new Intent(this, CropImageActivity.class);
			crop.setDataAndType(data.getData(), "image/jpeg");
			UiUtils.startIntentForResult(this, crop, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP && !TextUtils.isEmpty(data.getStringExtra("imagePath"))) {
			new AvatarTask(data.getStringExtra("imagePath")).execute();
		}
	}

	/**
	 * Shows the server's message. Result -10 also opens Login, while this screen stays open.
	 */
	private void handleLoginNeeded(ResultBO result) {
		UiUtils.showMessage(this, result.getResultMsg());
		if (result.getResultId() == -10) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
		}
	}

	/** 检测是否可以修改昵称，可以则打开修改昵称 */
	private class CheckNickNameTask extends LoadingTask<Object, ResultBO> {

		CheckNickNameTask() {
			super(AccountSettings.this, R.string.posting_data, R.string.posting_data_fail);
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", App.currentUser.getUserId());
			return ApiHelper.parseResult(ApiClient.postSync(RequestEncoder.encode(ServiceInterface.checkUpdateMemberName, map),
					ServiceInterface.checkUpdateMemberName));
		}

		@Override
		public void onResult(ResultBO result) {
			if (result == null) {
				UiUtils.showNetworkError(AccountSettings.this);
			} else if (result.getResultId() > 0) {
				Intent intent = new Intent(AccountSettings.this, ModifyNickName.class);
				intent.putExtra("nickname", App.currentUser.getUserName());
				UiUtils.startIntent(AccountSettings.this, intent);
			} else {
				handleLoginNeeded(result);
			}
		}
	}

	/** 上传裁剪后的头像 */
	private class AvatarTask extends LoadingTask<Object, ResultBO> {

		private final String imagePath;

		AvatarTask(String imagePath) {
			super(AccountSettings.this, R.string.posting_image, R.string.posting_image_fail);
			this.imagePath = imagePath;
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			Map<String, File> files = new HashMap<String, File>();
			// The cropped file goes as the multipart part "avatar". The encoded parameters are
			// empty because the file is the whole request.
			files.put("avatar", new File(imagePath));
			return ApiHelper.parseResult(ApiHelper.postMultipart(ApiClient.buildUrl(ServiceInterface.changeAvatar),
					RequestEncoder.encode(ServiceInterface.changeAvatar, new HashMap<String, Object>()), files));
		}

		@Override
		public void onResult(ResultBO result) {
			if (result == null) {
				UiUtils.showNetworkError(AccountSettings.this);
			} else if (result.getResultId() == 1) {
				JsonObject data = new JsonParser().parse(result.getResultData()).getAsJsonObject();
				App.currentUser.setUserAvatar(data.get("userAvatar").getAsString());
				// Saves the user with its own remember flag, so the new avatar outlasts this
				// session.
				TencentTokenStore.saveUser(AccountSettings.this, App.currentUser, App.currentUser.isRemember());
				ImageLoader2.loadImage(AccountSettings.this, App.currentUser.getUserAvatar(), avatarImage, R.drawable.touxiang_xiangqing);
				UiUtils.showMessage(AccountSettings.this, result.getResultMsg());
			} else {
				handleLoginNeeded(result);
			}
		}
	}
}
