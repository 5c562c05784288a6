package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * The plain detail screen (layout screens_simple_detail): a title, a content and an extra line, and one action
 * button that needs a logged-in user.
 */
public abstract class SimpleDetailActivity<I> extends InfoRequestActivity<I> {

	/**
	 * String resource ids for the title bar and the action button.
	 */
	private final int titleRes;
	private final int actionRes;

	protected TitleBar titleBar;
	protected TextView titleText;
	protected TextView contentText;
	protected TextView extraText;
	protected Button actionButton;

	protected SimpleDetailActivity(int titleRes, int actionRes, ServiceInterface infoService, Class<I> infoClass) {
		super(infoService, infoClass);
		this.titleRes = titleRes;
		this.actionRes = actionRes;
	}

	/** Reads the screen's intent extras before the info is loaded (none unless overridden). */
	protected void readExtras() {
	}

	/** What the action button does for a logged-in user. */
	protected abstract void doAction();

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(titleRes), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(actionRes);
		actionButton.setOnClickListener(this);
		// readExtras must run before loadInfo, because putParams reads what it sets.
		readExtras();
		loadInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.simple_action_btn) {
			// A logged-out user is sent to Login and doAction does not run. The user has to tap
			// again after coming back.
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			doAction();
		}
	}
}
