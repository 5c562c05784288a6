/*
 * Hosts the user's favourites as three tabs, for discounts, sellers and posts, each backed by its
 * own activity launched through an Intent. onCreate registers the screen with ActivityRegistry,
 * sets the title bar, then builds the tabs with addTabs; onDestroy removes it from the registry
 * again. The tab-change listener is registered but has an empty body.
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

/**
 * 我的收藏
 */
public class TabCollect extends TabActivity {

    private TabHost tabHost;// Tab

    private TitleBar titleBar; // 我的收藏标题栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and getTabHost, which look up views in it.
        setContentView(R.layout.tab_collect_activity);

        // 保存activity
        ActivityRegistry.getInstance().addActivity(this);
        // 我的收藏标题栏
        initTitleBar();
        // 获取TabHost
        tabHost = getTabHost();
        // 添加TabHost
        addTabs();
        // 设置Tab改变事件
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除activity
        ActivityRegistry.getInstance().removeActivity(this);
    }

    /**
     * 我的收藏标题栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackButton(this);
        titleBar.setTitle("我的收藏", this);

    }

    /**
     * TabChanged事件
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {

        }
    };

    /**
     * 添加多个Tab页面
     */
    private void addTabs() {

        // Tabs appear in the order added, and the first one added is the one shown on open.
        addTab("优惠", DiscountCollectTab.class);
        addTab("卖家", StoreCollectTab.class);
        addTab("帖子", TabMyCollectionTieZi.class);
    }

    /**
     * 添加各个Tab页面（如优惠，卖家等）
     * 
     * @param tabLabel
     *            页面标题
     * @param tabClazz
     *            Tab页面的Activity类
     */
    private void addTab(String tabLabel, Class<?> tabClazz) {
        Intent intent;
        TabHost.TabSpec spec;
        View tabContent;
        intent = new Intent(this, tabClazz);
        // The tag is "tab" plus the label, for example "tab卖家", so each distinct label gives a
        // distinct tag.
        spec = tabHost.newTabSpec("tab" + tabLabel);
        // Inflated with the tab widget as parent for its layout params but not attached; the
        // TabHost attaches it through setIndicator.
        tabContent = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        ((TextView) tabContent.findViewById(R.id.title)).setText(tabLabel);
        spec.setIndicator(tabContent);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }
}
