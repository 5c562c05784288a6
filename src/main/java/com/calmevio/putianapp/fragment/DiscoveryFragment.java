/*
 * Shows an interaction menu page whose entries each start another activity, and on creation
 * fetches the count of new messages to show as a badge. The friends-circle entry hands that count
 * to its activity and then clears the badge. The scan entry first requests camera and storage
 * permissions, and the complaint entry empties the shared selected-photo list before opening.
 */
package com.calmevio.putianapp.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discover.CaptureActivity;
import com.calmevio.putianapp.activity.discover.ComplainAndSuggestActivity;
import com.calmevio.putianapp.activity.discover.ContractListActivity;
import com.calmevio.putianapp.activity.discover.FriendCircleActivity;
import com.calmevio.putianapp.activity.discover.InviteActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.NoticeBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class DiscoveryFragment extends BaseActivity {
	private TitleBar titleBar;
	
	private RelativeLayout contractLayout;
	private RelativeLayout friendsLayout;
	private RelativeLayout scanLayout;
	private RelativeLayout moneyTreeLayout;
	private TextView messageCountTv;
	private RelativeLayout complainSuggestLayout;
	private RelativeLayout requestFriendsLayout;
	
	/**
	 * Last positive count from loadMessageCount, reset to 0 once passed to the friends-circle
	 * page.
	 */
	private int messageCount = 0;
	public long lastClickTime = 0;
	
	@Override
	protected void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.discovery_fragment,null);
		setContentView(view);
		initTitleBar();
		contractLayout = (RelativeLayout) view.findViewById(R.id.contract_layout);
		friendsLayout = (RelativeLayout) view.findViewById(R.id.friends_layout);
		messageCountTv = (TextView) view.findViewById(R.id.message_count_tv);
		scanLayout = (RelativeLayout) view.findViewById(R.id.scan_layout);
		moneyTreeLayout = (RelativeLayout) view.findViewById(R.id.money_tree_layout);
		complainSuggestLayout = (RelativeLayout) view.findViewById(R.id.complain_suggest_layout);
		complainSuggestLayout.setOnClickListener(clickListener);
		requestFriendsLayout = (RelativeLayout) view.findViewById(R.id.request_friends_layout);
		requestFriendsLayout.setOnClickListener(clickListener);
		contractLayout.setOnClickListener(clickListener);
		friendsLayout.setOnClickListener(clickListener);
		scanLayout.setOnClickListener(clickListener);
		moneyTreeLayout.setOnClickListener(clickListener);
		
		loadMessageCount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("互动", this);
		titleBar.setBackButton(this);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new Intent per click, filled in by the matching case; the scan case fills it later
			// inside the permission callback.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.contract_layout:	
				intent.setClass(DiscoveryFragment.this, ContractListActivity.class);
				UiUtils.startIntent(DiscoveryFragment.this, intent);
				break;
			case R.id.friends_layout:
				intent.setClass(DiscoveryFragment.this, FriendCircleActivity.class);
				// The count is sent before it is reset and the badge is hidden at once. It is
				// refreshed only from initView, so a second tap sends 0.
				intent.putExtra("msgCount", messageCount);
				messageCountTv.setVisibility(View.GONE);
				messageCount = 0;
				UiUtils.startIntent(DiscoveryFragment.this, intent);
				break;
			case R.id.scan_layout:
				// 请求相机及存储权限，获准后打开扫码页面
				RxPermissions rxPermissions = new RxPermissions(DiscoveryFragment.this);
				// RxPermissions request with several permissions emits a single Boolean, true only
				// when every one is granted. A denial shows permission_err formatted with the
				// camera wording.
				rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.subscribe(new EmptyObserver() {

							@Override
							public void onNext(Object o) {
								onPermissionResult((Boolean) o);
							}

							public void onPermissionResult(Boolean granted) {
								if(granted){
									intent.setClass(DiscoveryFragment.this, CaptureActivity.class);
									UiUtils.startIntent(DiscoveryFragment.this, intent);
								}else{
									UiUtils.showMessage((Context) DiscoveryFragment.this, DiscoveryFragment.this.getString(R.string.permission_err,"照相机相关"));
								}
							}
						});
				break;
			case R.id.money_tree_layout:
				intent.setClass(DiscoveryFragment.this, MoneyTreeActivity.class);
				UiUtils.startIntent(DiscoveryFragment.this, intent);
				break;
			case R.id.complain_suggest_layout:
				// 清除已选图片
				if(SelectedPhotos.paths != null) {
	    			SelectedPhotos.paths.clear();
	    		}
				intent.setClass(DiscoveryFragment.this, ComplainAndSuggestActivity.class);
				UiUtils.startIntent(DiscoveryFragment.this, intent);
				break;
			case R.id.request_friends_layout:
				intent.setClass(DiscoveryFragment.this, InviteActivity.class);
				UiUtils.startIntent(DiscoveryFragment.this, intent);
				break;
			}
		}
	};
	
	private void loadMessageCount() {
		// Posts an empty parameter map to getNewMessage.
		ApiClient.postAsyncWithParams(new HashMap(), ServiceInterface.getNewMessage, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				ResultBO msg = ApiHelper.fromJson(content, ResultBO.class);
				// resultId 1 carries a NoticeBO in resultData. For example, newMessageNum 3 shows
				// the badge "3" and sets messageCount to 3, while 0 leaves both untouched.
				if (msg != null && msg.getResultId() == 1) {
					NoticeBO notice = ApiHelper.fromJson(msg.getResultData(), NoticeBO.class);
					if (notice != null) {
						if (notice.newMessageNum > 0) {
							messageCountTv.setVisibility(View.VISIBLE);
							messageCountTv.setText(notice.newMessageNum + "");
							messageCount = notice.newMessageNum;
						}
					}
				} else if (msg != null && msg.getResultId() == -10) {
					messageCountTv.setVisibility(View.GONE);
					UiUtils.showMessage((Context) DiscoveryFragment.this, msg.getResultMsg());
					Intent loginIntent = new Intent(DiscoveryFragment.this, Login.class);
					UiUtils.startIntent(DiscoveryFragment.this, loginIntent);
				} else{
					messageCountTv.setVisibility(View.GONE);
				}
			}
		});
	}

}
