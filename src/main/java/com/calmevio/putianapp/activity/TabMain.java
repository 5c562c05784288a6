/*
 * Builds the home screen's three tabs (coupons, coin chart and activities) and passes them values
 * from the starting Intent. onCreate reads keyword, isNewCharts, group_id and hide_bottom before
 * addTabs, because addTab copies them into each tab's Intent. It then selects the tab whose index
 * comes in the "activity" extra and hides the tab strip when hide_bottom is 1. The TabHost is held
 * in a static field, so it is shared by all instances and replaced each time onCreate runs.
 */
package com.calmevio.putianapp.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.fragment.ActivityFragment;
import com.calmevio.putianapp.fragment.AllDiscountFragment;
import com.calmevio.putianapp.fragment.CoinChartsFragment;
import com.calmevio.putianapp.util.ActivityRegistry;

/**
 *  首页-Tab布局
 */
public class TabMain extends TabActivity implements TabHost.OnTabChangeListener {
    
    // TabHost
    public static TabHost tabHost;
    // 线性主页布局
    private LinearLayout rootLayout;

    /**
     * Only the value 1 hides the tab strip; any other value, including the default 0, leaves it
     * visible.
     */
    private int hideBottom;// 是否隐藏底部Tab

    private int groupId = 0;// 组ID
    
    /**
     * When 1, the coin chart tab also receives isNewCharts and group_id.
     */
    private int newCharts;// 记录是否是新榜
    
   
    /**
     * Reused across addTab calls; each call overwrites it with the spec it is building.
     */
    private TabHost.TabSpec currentTabSpec;
   
    private String keyword;//  查询关键字
   
    private View indicatorView;// 显示选项卡指示器的容器
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    
        keyword = getIntent().getStringExtra("keyword");

       // 获取数据
        newCharts = getIntent().getIntExtra("isNewCharts", 0);
        
        groupId = getIntent().getIntExtra("group_id", 0);
        
        hideBottom = getIntent().getIntExtra("hide_bottom", 0);
        // 定义主页面
        setContentView(R.layout.main);
        
        // Activity存储器
        ActivityRegistry.getInstance().addActivity(this);
        
        // 获取TabHost
        tabHost = getTabHost();
        
        // 加载Tab页面
        addTabs();
        
        // 设置Tab页切换事件
        tabHost.setOnTabChangedListener(TabMain.this);
        
        
        // The index defaults to 0, the first tab added; it must come after addTabs so that the tab
        // exists.
        tabHost.setCurrentTab(getIntent().getIntExtra("activity", 0));

        if (hideBottom == 1) {
            tabHost.getTabWidget().setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除Activity
        ActivityRegistry.getInstance().removeActivity(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the closing animation pair every time this screen pauses, including when another
        // activity covers it.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Tab切换页面事件
     */ 
    @Override
    public void onTabChanged(String tabId) {
   

    }

    /**
     * 各个Activity具体实现，添加到TabHost中
     */
    private void addTabs() {

        addTab("\u4f18\u60e0\u52b5", R.drawable.shopping_btn_bg, AllDiscountFragment.class);

        addTab("惠币榜", R.drawable.putian_btn_bg, CoinChartsFragment.class);// 惠币榜

        addTab("活动", R.drawable.discovery_btn_bg, ActivityFragment.class);// 活动

    }

    /**
     * 将各个Activity分别添加到TabHost中
     * 
     * @param labelId
     *            主页标记
     * @param drawableId
     *            主页图片
     * @param c
     *            跳转的activity
     */
    private void addTab(String labelId, int drawableId, Class<?> c) {

        Intent intent = null;

        // The match is on the exact label "惠币榜", so renaming that tab in addTabs must be mirrored
        // here. Example: isNewCharts 1 and group_id 5 give only the coin chart tab both extras.
        if (newCharts == 1 && labelId.equals("惠币榜")) {
            intent = new Intent(TabMain.this, c);
            intent.putExtra("isNewCharts", newCharts);// 是否是新榜
            intent.putExtra("group_id", groupId);// 组ID
        }else{
            intent = new Intent(TabMain.this, c);
        }
        
        // Every tab gets the keyword whichever branch ran; it is null when the extra was absent.
        intent.putExtra("keyword", keyword);

         currentTabSpec = tabHost.newTabSpec(labelId);

        indicatorView = LayoutInflater.from(TabMain.this).inflate(R.layout.main_tab_indicator, getTabWidget(), false);

        // Alpha 230 of 255 makes the indicator background slightly translucent.
        indicatorView.getBackground().setAlpha(230);

        ((TextView) indicatorView.findViewById(R.id.title)).setText(labelId);

        currentTabSpec.setIndicator(indicatorView);
        currentTabSpec.setContent(intent);
        // Adding the spec makes the TabHost start the tab's activity when the tab is shown.
        tabHost.addTab(currentTabSpec);
    }



}
