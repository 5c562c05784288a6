package com.calmevio.putianapp.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calmevio.putianapp.util.ActivityRegistry;

/**
 * Base of the screens that host support fragments. onCreate calls {@link #initView()}, where each
 * screen sets its own content view.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
		// initView runs after registration; unlike BaseActivity there is no loading dialog here.
		initView();
	}

	protected abstract void initView();

	@Override
	protected void onDestroy() {
		ActivityRegistry.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
