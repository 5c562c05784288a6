/*
 * Runs a discount home screen whose title bar switches between a normal state and a search bar,
 * offers a call button, and hands the page content to a SearchHelper. initView loads the layout,
 * binds the views, then builds the helper. One shared click listener picks its action by view id.
 * The searching flag records which title-bar state is showing, and it changes how the search icon
 * reacts.
 */
package com.calmevio.putianapp.activity.discounts;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.home.SearchHelper;
import com.calmevio.putianapp.base.BaseFragmentActivity;
import com.calmevio.putianapp.util.UiUtils;

public class DiscountHomeActivity extends BaseFragmentActivity {
	private View parentView;
	private String keyword;
	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;
	private ImageButton phoneButton;
	private ImageView leftTitleIcon;
	private ImageView searchIcon;
	private EditText searchEdit;
	private RelativeLayout searchLayout;
	private ImageView cancelIcon;
	private ImageView lineView;
	/**
	 * True from the search icon opening the search bar until cancel closes it; while true, the
	 * search icon checks the typed text instead of opening the bar again.
	 */
	private boolean searching;
	private SearchHelper searchHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.discount_home_fragment);
		initViews();
		initSearchHelper();
	}

	private void initViews() {
		parentView = findViewById(R.id.parentView);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		phoneButton = (ImageButton) findViewById(R.id.ib_phone);
		searchEdit = (EditText) findViewById(R.id.search_et);
		// The edit box is pre-filled only when keyword holds text; for null or "" it keeps the
		// layout's default.
		if(!TextUtils.isEmpty(keyword)){
			searchEdit.setText(keyword);
		}
		leftTitleIcon = (ImageView) findViewById(R.id.left_titlebar_iv);
		searchIcon = (ImageView) findViewById(R.id.search_iv);
		cancelIcon = (ImageView) findViewById(R.id.cancel_iv);
		lineView = (ImageView) findViewById(R.id.iv_line);
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views whose ids have no case here, such as the search edit box, reach default
				// and do nothing.
				switch (v.getId()) {
				case R.id.left_titlebar_iv:
					// Leaving the screen after a splash click clears that flag and marks the splash
					// target as closed before closing.
					if (App.splashClicked) {
						App.splashClicked = false;
						App.splashTargetClosed = true;
					}
					UiUtils.closeActivity(DiscountHomeActivity.this);
					break;
				case R.id.search_iv:
					// The first press only opens the bar. A later press with text hides the
					// keyboard, and with an empty box it shows a message instead.
					if (searching) {
						if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
							UiUtils.hideKeyboard(v);
						} else {
							UiUtils.showMessage(DiscountHomeActivity.this,
									"\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
						}
					} else {
						// The cancel icon takes the back icon's place while searching, so leaving
						// search mode goes through cancel.
						searchLayout.setVisibility(View.VISIBLE);
						leftTitleIcon.setVisibility(View.GONE);
						lineView.setVisibility(View.VISIBLE);
						cancelIcon.setVisibility(View.VISIBLE);
						searching = true;
					}
					break;
				case R.id.cancel_iv:
					// This undoes the open step. It also hides the no-data layout and empties the
					// box, so the next search starts blank.
					UiUtils.hideKeyboard(v);
					searchLayout.setVisibility(View.INVISIBLE);
					lineView.setVisibility(View.GONE);
					cancelIcon.setVisibility(View.GONE);
					leftTitleIcon.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					searchEdit.setText("");
					searching = false;
					break;
				case R.id.ib_phone:
					UiUtils.callPhone(DiscountHomeActivity.this, "12580");
					break;
				default:
					break;
				}
			}
		};
		cancelIcon.setOnClickListener(clickListener);
		leftTitleIcon.setOnClickListener(clickListener);
		searchIcon.setOnClickListener(clickListener);
		cancelIcon.setOnClickListener(clickListener);
		searchEdit.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
	}

	private void initSearchHelper() {
		// parentView must already be found, so this has to run after initViews. The helper
		// gets this activity's handler, which ignores every message.
		searchHelper = new SearchHelper(this, parentView,handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};

}
