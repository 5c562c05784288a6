/*
 * Gives fragments the same login check, empty-skipping toast and name-based login start as
 * BaseActivity.
 */
package com.calmevio.putianapp.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.util.ToastUtils;

/**
 * Base of the support fragments that build their own view in onCreateView.
 */
public class BaseFragment extends Fragment {

	public boolean isLoggedIn() {
		return App.currentUser != null && App.currentUser.getUserId() > 0;
	}

	public void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.showToast(message);
		}
	}

	public void gotoLogin() {
		// getActivity is null while the fragment is not attached, and then nothing starts.
		if (getActivity() != null) {
			startActivity(new Intent().setClassName(getActivity(), BaseActivity.LOGIN_ACTIVITY));
		}
	}
}
