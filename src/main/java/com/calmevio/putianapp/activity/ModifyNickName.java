/*
 * Lets the signed-in user change their nickname. The current name arrives as the "nickname" intent
 * extra and is placed in the edit field. A text watcher keeps the field at most 20 characters long
 * and free of whatever AppUtils.stripSpecialChars removes. Pressing confirm or the post text runs
 * validateInput, and only when that passes does it start UpdateNickNameTask. The task posts the
 * trimmed name in the background and, on success, stores the new name locally and hands it back to
 * the calling screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyNickName extends BaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout titleLayout;
	private TextView postText;
	private ImageView backButton;
	private LinearLayout centerLayout;
	private TextView titleText;
	private RelativeLayout nicknameLayout;
	private EditText nameEdit;
	private ImageView clearButton;
	private Button confirmButton;
	/**
	 * validateInput compares the trimmed field against this value, so it can refuse a submit that
	 * would change nothing.
	 */
	private String originalNickname;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modifynickname);
		originalNickname = getIntent().getStringExtra("nickname");
		initViews(originalNickname);
	}

	private void initViews(String nickname) {
		titleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
		postText = (TextView) this.findViewById(R.id.tv_post);
		postText.setOnClickListener(this);
		backButton = (ImageView) titleLayout
				.findViewById(R.id.left_titlebar_layout);
		backButton.setOnClickListener(this);
		centerLayout = (LinearLayout) titleLayout
				.findViewById(R.id.center_titlebar_layout);
		titleText = (TextView) centerLayout
				.findViewById(R.id.center_titlebar_tv);
		titleText.setText("修改昵称");
		nicknameLayout = (RelativeLayout) this.findViewById(R.id.con_nickname);
		nameEdit = (EditText) nicknameLayout.findViewById(R.id.namecon);
		clearButton = (ImageView) this.findViewById(R.id.iv_clear);
		clearButton.setOnClickListener(this);
		confirmButton = (Button) this.findViewById(R.id.comfirm_btn);
		confirmButton.setOnClickListener(this);

		// Runs on every edit, including the setText calls made inside it and the initial setText
		// below. Each correction therefore re-enters the watcher once, and that second pass finds
		// nothing left to change.
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String editable = nameEdit.getText().toString();
				int leng = editable.length();
				if (leng > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				// Example: pasting 25 characters keeps the first 20 and shows a warning; the
				// re-entered pass then only checks for special characters.
				if(leng>20){
					String name = editable.substring(0, 20);
					nameEdit.setText(name);
					UiUtils.showMessageSimple(ModifyNickName.this,"因您的昵称长度超过20个字符，请您更改昵称！", Toast.LENGTH_LONG);
				}else{
					String specialStr = AppUtils.stripSpecialChars(editable);
					if(!editable.equals(specialStr)){
						UiUtils.showMessageSimple(ModifyNickName.this,"因您的昵称中存在特殊字符，请您更改昵称！", Toast.LENGTH_LONG);
						nameEdit.setText(specialStr);
					}
				}
				// setText moves the cursor to the start, so after any correction it is placed back
				// at the end of the text.
				Editable etable = nameEdit.getText();
				int endpostion = etable.length();
				nameEdit.setSelection(endpostion);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Set after the watcher is attached, so a passed-in name longer than 20 characters or
		// containing special characters is already corrected when the screen opens.
		nameEdit.setText(nickname);
		nameEdit.setSelection(nickname.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_titlebar_layout: // 返回
			UiUtils.closeActivity(ModifyNickName.this);
			UiUtils.hideKeyboard(v);
			break;
		// The title-bar post text and the confirm button submit in exactly the same way.
		case R.id.tv_post:
		case R.id.comfirm_btn:
			if (validateInput()) {
				new UpdateNickNameTask(ModifyNickName.this, R.string.posting_data, R.string.posting_data_fail).execute();
			}
			break;
		case R.id.iv_clear:
			// Clearing the text fires the watcher, which hides the clear button again.
			nameEdit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Extends the app's LoadingTask and hands it the posting and failure string ids.
	 * doInBackground performs the request, and onResult receives the parsed ResultBO.
	 */
	private class UpdateNickNameTask extends LoadingTask {

		private String nickname = "";

		@Override
		protected Object doInBackground(Object... params) {
			return requestUpdateName(params);
		}

		@Override
		public void onResult(Object result) {
			handleUpdateResult((ResultBO)result);
		}

		public UpdateNickNameTask(Context context, int msg, int requestFailMsg) {
			super(context, msg, requestFailMsg);
			// The name is read once here, on the thread that creates the task, so the request
			// sends the text as it stood when submit was pressed.
			nickname = nameEdit.getText().toString().trim();
		}

		protected ResultBO requestUpdateName(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", App.currentUser.getUserId());
			map.put("userName", TencentTokenStore.encode(nickname));
			String content = ApiClient
					.postSync(RequestEncoder.encode(ServiceInterface.updateMemberName, map), ServiceInterface.updateMemberName);

			return ApiHelper.fromJson(content,ResultBO.class);
		}

		/**
		 * A positive resultId counts as success. The stored user is reloaded, given the new name
		 * and saved back, and the activity finishes with result code 88 and the name in the
		 * "modifyName" extra. Any other code shows the server message, and -10 also opens Login. A
		 * null result shows a busy-server message.
		 */
		public void handleUpdateResult(ResultBO result) {
			if (result != null) {
				if (result.getResultId() > 0) {
					App.currentUser = TencentTokenStore.getUser(ModifyNickName.this);
					App.currentUser.setUserName(nameEdit.getText().toString().trim());
					TencentTokenStore.saveUser(ModifyNickName.this, App.currentUser, true);
					TencentTokenStore.saveUserName(ModifyNickName.this, nameEdit.getText()
							.toString().trim());
					UiUtils.showMessage(ModifyNickName.this,
							result.getResultMsg());
					UiUtils.hideKeyboard(nameEdit);
					Intent intent = new Intent();
					intent.putExtra("modifyName", nameEdit.getText().toString().trim());
					setResult(88, intent);
					UiUtils.closeActivity(ModifyNickName.this);
				} else {
					UiUtils.showMessage(ModifyNickName.this,
							result.getResultMsg());

					if (result.getResultId() == -10) {
						Intent intent = new Intent(ModifyNickName.this,
								Login.class);
						UiUtils.startIntent(ModifyNickName.this, intent);
					}
				}
			} else {
				UiUtils.showMessage(ModifyNickName.this, "服务器繁忙，请重试！");
			}
		};
	}

	/**
	 * Checks run in order, and the first one that fails shows its message: empty after trimming,
	 * unchanged from originalNickname, longer than 16 characters, or lacking any letter. Example:
	 * "  Tom " with an original of "Tom" is refused as unchanged.
	 */
	private boolean validateInput() {
		boolean successed = false;
		if (nameEdit.getText() != null
				&& !nameEdit.getText().toString().trim().equals("")) {
			if (nameEdit.getText().toString().trim().equals(originalNickname)) {
				UiUtils.showMessage(ModifyNickName.this, "昵称没有改变无须修改");
			}else if(nameEdit.getText().toString().trim().length()>16){
				UiUtils.showMessage(ModifyNickName.this, "您输入的昵称不能超过16个字符");
			} else if (!containsLetter(nameEdit.getText().toString().trim())) {
				UiUtils.showMessage(ModifyNickName.this, "昵称必须包含字母或汉字");
			} else {
				successed = true;
			}
		} else {
			UiUtils.showMessage(ModifyNickName.this, "昵称不能为空");
		}
		return successed;
	}

	/**
	 * Character.isLetter is true for CJK ideographs as well as Latin letters, so "张三" passes while
	 * "12345" fails. An empty string returns false.
	 */
	public boolean containsLetter(String str) {
		boolean flag = false;
		// 分别判断字符串中的每一个字符
		for (int i = 0; i < str.length(); i++) {
			if (Character.isLetter(str.charAt(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
