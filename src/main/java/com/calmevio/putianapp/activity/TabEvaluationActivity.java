/*
 * Shows user reviews for one record in four tabs (all, positive, neutral and negative), each run
 * by its own activity. onCreate reads relationId and commentType from the starting Intent, and
 * addTab forwards both to every tab's Intent, so they must be read before addTabs runs; missing
 * extras default to 0. The screen registers with ActivityRegistry on create and removes itself on
 * destroy.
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
 * 用户评价
 */
public class TabEvaluationActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private TitleBar titleBar;// 标题

    private int relationId;// 记录ID
    private int commentType;// 记录类型
    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取记录ID
        relationId = getIntent().getIntExtra("relationId", 0);
        // 记录类型
        commentType = getIntent().getIntExtra("commentType", 0);
        // 用户评价界面
        setContentView(R.layout.tab_evaluation_activity);
        // 添加Activity
        ActivityRegistry.getInstance().addActivity(this);
        // 添加用户评价标题栏
        initTitleBar();
        // 定义TabHost
        tabHost = getTabHost();
        // 添加Tab
        addTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除Activity
        ActivityRegistry.getInstance().removeActivity(this);
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackButton(this);
        titleBar.setTitle("用户评价", this);
    }

    /**
     * 添加四个Tab页
     */
    private void addTabs() {
        addTab("全部", EvaluationTab.class);
        addTab("好评", PraiseTab.class);
        addTab("中评", MediumTab.class);
        addTab("差评", BadTab.class);
    }

    /**
     * 添加Tab页面
     */
    private void addTab(String tabLabel, Class<?> tabClazz) {
        Intent intent;
        TabHost.TabSpec spec;
        View tabContent;
        intent = new Intent(this, tabClazz);
        // Every tab activity receives the same relationId and commentType; the tabs differ only by
        // their class.
        intent.putExtra("relationId", relationId);
        intent.putExtra("commentType",commentType);
        spec = tabHost.newTabSpec("tab" + tabLabel);
        // Inflated against the tab widget for layout params but left unattached, because
        // setIndicator hands it to the TabHost.
        tabContent = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        ((TextView) tabContent.findViewById(R.id.title)).setText(tabLabel);
        spec.setIndicator(tabContent);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * Required by the interface; the body is empty, and this activity is never set as the
     * TabHost's listener here.
     */
    @Override
    public void onTabChanged(String tabId) {

    }

}
