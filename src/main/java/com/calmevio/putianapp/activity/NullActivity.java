/*
 * Shows a fixed "no data" screen, with no loading of its own.
 */
package com.calmevio.putianapp.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;

public class NullActivity extends BaseActivity {

	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_null);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);

		// The progress layout is hidden at once, since nothing is ever loaded here.
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
	}
}
