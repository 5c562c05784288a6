/*
 * Shows the user's invite code and share text, loaded through the base request class, and sends
 * that text from one of five buttons. initView wires the buttons and starts loadInfo, and showInfo
 * fills the two text views once info is set. onClick reads the same info, so a click before the
 * load finishes does nothing. The three share-sheet buttons open one screen with a share_type
 * picked from the button id; SMS and face-to-face each build their own intent.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.InfoRequestActivity;
import com.calmevio.putianapp.model.InviteBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 邀请好友: my invite code and its text (inviteUser {} → InviteBO). The text is shared through
 * InviteFriendActivity (share_type "3" WeChat, "5" Moments, "4" the in-app circle), sent by SMS, or shown
 * face to face as a QR code (DangmianInviteActivity).
 */
public class InviteActivity extends InfoRequestActivity<InviteBO> {

	private TextView codeText;
	private TextView shareText;

	public InviteActivity() {
		// The base class gets the service and the model class; showInfo and onClick read its info
		// field as the parsed InviteBO.
		super(ServiceInterface.inviteUser, InviteBO.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.discover_invite_activity);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_invite_title), this);
		titleBar.setBackButton(this);
		codeText = (TextView) findViewById(R.id.invite_code_tv);
		shareText = (TextView) findViewById(R.id.invite_text_tv);
		for (int id : new int[] {R.id.invite_weixin_btn, R.id.invite_timeline_btn, R.id.invite_circle_btn,
				R.id.invite_sms_btn, R.id.invite_dangmian_btn}) {
			findViewById(id).setOnClickListener(this);
		}
		loadInfo();
	}

	@Override
	protected void showInfo() {
		codeText.setText(getString(R.string.screens_invite_code, info.invite_code));
		shareText.setText(info.shareText);
	}

	@Override
	public void onClick(View v) {
		if (info == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.invite_sms_btn) {
			// An smsto: URI with no number leaves the recipient for the user to pick, and the body
			// goes in the sms_body extra that messaging apps read.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", info.shareText);
			startActivity(intent);
		} else if (id == R.id.invite_dangmian_btn) {
			UiUtils.startIntent(this, new Intent(this, DangmianInviteActivity.class).putExtra("mContent", info.shareText));
		} else {
			Intent intent = new Intent(this, InviteFriendActivity.class);
			// Any id other than weixin or timeline falls to "4". Since SMS and face-to-face are
			// handled above, that can only be the circle button.
			intent.putExtra("share_type", id == R.id.invite_weixin_btn ? "3" : id == R.id.invite_timeline_btn ? "5" : "4");
			intent.putExtra("mContent", info.shareText);
			// typeishadurl 0 marks a share with no link; the store share elsewhere sets 1 when a
			// link exists.
			intent.putExtra("typeishadurl", 0);
			UiUtils.startIntent(this, intent);
		}
	}
}
