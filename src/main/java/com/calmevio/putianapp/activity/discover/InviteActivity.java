package com.calmevio.putianapp.activity.discover;

import android.content.Intent;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.InviteBO;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 邀请好友: my invite code (inviteUser {} → InviteBO); the button sends its share text by SMS.
 */
public class InviteActivity extends SimpleDetailActivity<InviteBO> {

	public InviteActivity() {
		super(R.string.screens_invite_title, R.string.screens_invite_sms, ServiceInterface.inviteUser, InviteBO.class);
	}

	@Override
	protected void showInfo() {
		titleText.setText(getString(R.string.screens_invite_code, info.invite_code));
		contentText.setText(info.shareText);
	}

	/** 短信邀请: the share text in an SMS. */
	@Override
	protected void doAction() {
		if (info != null) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:"));
			intent.putExtra("sms_body", info.shareText);
			startActivity(intent);
		}
	}
}
