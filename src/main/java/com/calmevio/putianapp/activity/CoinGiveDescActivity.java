/*
 * Shows the coin-giving description passed in the gold_give_desc extra together with the current
 * coin balance. initView reads the extra, sets up the title bar, then fills both text views.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 惠币赠送说明
 */
public class CoinGiveDescActivity extends BaseActivity implements View.OnClickListener {
	
    private TextView msgText,discountCoinText;
    private String giveDesc;
    private Activity activity;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_coin_give_desc);
		activity = CoinGiveDescActivity.this;
		giveDesc = getIntent().getStringExtra("gold_give_desc");
		initTitleBar();
		showDescription();
	}
	
	private void showDescription() {
		msgText = (TextView) findViewById(R.id.coin_give_desc_text_msg);
		discountCoinText = (TextView) findViewById(R.id.tv_discountCoin);
		// A missing or empty description leaves whatever text the layout already holds.
		if (!TextUtils.isEmpty(giveDesc)) {
			msgText.setText(giveDesc);
		}
		// Needs App.currentUser to be non-null; unlike CoinGiveActivity, this code does not check
		// it.
		discountCoinText.setText(App.currentUser.getDiscountCoin() + "");
    }
    
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle("惠币", this);
        titlebar.setBackButton(this);
    }

	@Override
	public void onClick(View v) {
		// The title bar gets this as its listener, but no view id has its own case here.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
