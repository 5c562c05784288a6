/*
 * Shows three tabs, TabMyTieZi, TabMyReply and TabReplyMe, under a title bar with a back button,
 * registering itself with ActivityRegistry from onCreate until onDestroy. Tab changes are routed
 * to onTabChanged, which sets the title bar text.
 */
package com.calmevio.putianapp.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.widget.TitleBar;

public class TabTieZi extends TabActivity implements TabHost.OnTabChangeListener{

	private TabHost tabHost;
	private TitleBar titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tab_tiezi_activity);
		ActivityRegistry.getInstance().addActivity(this);
		initTitleBar();
		tabHost = getTabHost();
		// Registered before addTabs, so the listener also sees the first tab being selected;
		// initTitleBar must already have set titleBar.
		tabHost.setOnTabChangedListener(this);
		addTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityRegistry.getInstance().removeActivity(this);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initTitleBar(){
		titleBar = (TitleBar)this.findViewById(R.id.titlebar);
		titleBar.setBackButton(this);
	}
	
	private void addTabs(){
		// The call order fixes the tab indexes 0, 1 and 2.
		addTab("", TabMyTieZi.class);
		addTab("", TabMyReply.class);
		addTab("", TabReplyMe.class);
	}
	
	/**
	 * Unlike TabStore's addTab, no extras are passed to the tab activity.
	 */
	private void addTab(String title,Class<?>  clazz){
		Intent intent = new Intent(this,clazz);
		final TabHost.TabSpec spec = tabHost.newTabSpec("tab"+title);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView titleBottom = (TextView)tabIndicator.findViewById(R.id.title);
		titleBottom.setText(title);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Applies the close animation as the activity leaves the foreground.
		this.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if(tabId.equals("")){
			titleBar.setTitle("", this);
		}else if(tabId.equals("")){
			titleBar.setTitle("", this);
		}else if(tabId.equals("")){
			titleBar.setTitle("", this);
		}
	}
}
