package com.calmevio.putianapp.activity.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.widget.TitleBar;

import net.tsz.afinal.FinalBitmap;

/**
 * Displays a fixed invite QR image under a title bar.
 */
@SuppressLint("NewApi")
public class DangmianInviteActivity extends BaseActivity {
	private TitleBar titleBar;
	private LinearLayout progressLayout, noDataLayout;
	private ScrollView scrollView;
	private ImageView qrImage;
	private FinalBitmap bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangmian_invite_activity);
		// Views must be looked up before this method ends. The visibility calls below use fields
		// that initViews assigns, and would fail if it ran later.
		initTitleBar();
		initViews();
		progressLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initView() {
		
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("WrongViewCast")
	private void initViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.layout_no_data);
		scrollView = (ScrollView) findViewById(R.id.parent_scrollview);
		bitmapUtils = FinalBitmap.create(this)
				.b(R.drawable.youhui_list_loding)
				.a(R.drawable.youhui_list_loding);
		qrImage = (ImageView) findViewById(R.id.erweima_iv);
		// The invite text (with its code) that InviteActivity hands on, as a QR code.
		qrImage.setImageBitmap(AppUtils.createQrCode(getIntent().getStringExtra("mContent"), 400, 400));
	}
	
	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("当面邀请", this);
		titleBar.setBackButton(this);
	}
}
