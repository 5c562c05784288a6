/*
 * Hosts a five-tab pager of Putian posts, with a title bar offering back, search and new-post
 * actions. initView first fills the screen metrics, optionally hands off to the special-topic
 * screen, then wires the title bar and builds the tabs. The pager adapter gets the tab titles and
 * metrics, and the tab strip is bound to the pager after the adapter is set. Both post screens are
 * started with request code 101; a result code of 100 with a category id moves the pager to the
 * matching tab and raises the static jumpToCategory flag.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseFragmentActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ShowPutianActivity extends BaseFragmentActivity implements View.OnClickListener {

    private PagerSlidingTabStrip             tabStrip;
    private ViewPager                        viewPager;
    private ImageView                        addButton;
    private FragmentActivity                 activity;
    private DisplayMetrics                   metrics;
    
    public static int                        lastTabIndex = 0;
    public static int                        lastPosition = 0;
    // 跳转到分类的tag
    public static boolean                    jumpToCategory = false;
    // 发帖后回到首页时显示“点点滴”提示
    public static boolean                    showPostTip = false;
    // 保存分组id
    private int                              groupId;
    // 保存Tab的标题
    private List<String>                     tabTitles    = new ArrayList<String>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_putian);
        this.activity = this;
        // The metrics must be filled here because initTabs passes them to the pager adapter, which
        // is built later in this method.
        this.metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // Only when the zhuanti extra is exactly 1 and group_id is positive is
        // ShowPutianZhuantiActivity opened; a missing group_id gives -1 and nothing is opened.
        // This screen still builds its own views and tabs underneath.
        if(getIntent().getIntExtra("zhuanti", 0) == 1){
        	this.groupId = getIntent().getIntExtra("group_id", -1);
        	if(this.groupId > 0){
        		Intent intent = new Intent(this.activity, ShowPutianZhuantiActivity.class);
        		intent.putExtra("group_id", this.groupId);
        		UiUtils.startIntentForResult(this.activity, intent, 102);
        		// groupId is reset after the hand-off. onActivityResult does not handle request
        		// code 102.
        		this.groupId = -1;
        	}
        }
        
        initViews();
        initTabs();
    }
    
    private void initViews(){
    	this.findViewById(R.id.showputian_titlebar_image_leftback).setOnClickListener(this);
    	this.findViewById(R.id.showputian_titlebar_image_serarch).setOnClickListener(this);
        addButton = (ImageView) this.findViewById(R.id.showputian_titlebar_image_rightadd);
        addButton.setOnClickListener(this);
        // A long press opens ShowPutianPressPostActivityNew, while a short click opens
        // ShowPutianSimplePostActivity. Both use request code 101, so either result goes through
        // onActivityResult.
        addButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	Intent intent = new Intent(activity, ShowPutianPressPostActivityNew.class);
            	UiUtils.startIntentForResult(activity, intent, 101);
                return true;
            }
        });
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.showputian_main_pagerSlidingTab_tabs);
        viewPager = (ViewPager) this.findViewById(R.id.showputian_main_viewpager_pager);
    }

    private void initTabs() {
    	tabTitles.clear();
    	tabTitles.add("聚焦");
    	tabTitles.add("见闻");
    	tabTitles.add("行摄");
    	tabTitles.add("美食");
    	tabTitles.add("交易");
        ShowPutianMainPagerAdapter adapter = new ShowPutianMainPagerAdapter(getSupportFragmentManager(), this.tabTitles, metrics);
        // With five pages and a limit of 5, every tab's fragment is kept alive instead of being
        // rebuilt when it is swiped away.
        this.viewPager.setOffscreenPageLimit(5);
        this.viewPager.setAdapter(adapter);
        this.tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.showputian_titlebar_image_leftback:
                // splashClicked is cleared and splashTargetClosed is set before closing; both are
                // shared static fields on App.
                if (App.splashClicked) {
                    App.splashClicked = false;
                    App.splashTargetClosed = true;
                }
                UiUtils.closeActivity(this);
                break;
            // 右上角新建按钮
            case R.id.showputian_titlebar_image_rightadd:
            	Intent intent = new Intent(activity, ShowPutianSimplePostActivity.class);
            	UiUtils.startIntentForResult(activity, intent, 101);
                break;
            // 搜索按钮
            case R.id.showputian_titlebar_image_serarch:
                Intent searchIntent  = new Intent(activity, ShowPutianSearchActivity.class);
                // Index 4 is the fifth tab, the last title added in initTabs. The search screen
                // receives true only while that tab is showing.
                boolean isSecondHand = (viewPager.getCurrentItem() == 4);
                searchIntent.putExtra("isSecondHand", isSecondHand);
                UiUtils.startIntent(activity, searchIntent);
                break;
            default:
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// cid maps to tab index cid-1. For example, cid 3 selects index 2, the third tab. A cid of
		// 0 (missing) or 1 leaves the pager where it is.
		if(requestCode == 101 && resultCode == 100){
			int cid =data.getIntExtra("cid", 0);
			if(cid > 1){
				jumpToCategory = true;
				this.viewPager.setCurrentItem(cid-1);
			}
		}
	}
}
