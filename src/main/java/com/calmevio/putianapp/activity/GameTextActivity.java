/*
 * Shows, under a fixed title with a back button, the instruction text passed in the "text" intent
 * extra; initView fills the view once and nothing else changes it.
 */
package com.calmevio.putianapp.activity;

import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 游戏说明: shows the text that GameActivity passes as "text" (GameBO.games_text).
 */
public class GameTextActivity extends BaseActivity {

	private TitleBar titleBar;
	private TextView contentText;

	@Override
	protected void initView() {
		setContentView(R.layout.game_text_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens2_game_text_title), this);
		titleBar.setBackButton(this);
		contentText = (TextView) findViewById(R.id.game_text_tv);
		contentText.setText(getIntent().getStringExtra("text"));
	}
}
