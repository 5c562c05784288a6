/*
 * Abstract base for list pages: keeps the context, root view and handler, creates requestHelper,
 * then runs the initView and initData hooks.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * 基础页面封装类
 */
public abstract class BaseListPage implements TotiPotentListView.CommViewListener{

	protected Context context;
	protected View rootView;
	protected Handler handler;

	protected com.c.a.a.d requestHelper;

	protected TotiPotentListView listView;
	protected LoadMoreListView loadMoreListView;
	
	/**
	 * 构造方法
	 */
	protected BaseListPage(Context context, View rootView, Handler handler) {
		this.context = context;
		this.rootView = rootView;
		this.handler = handler;
		this.requestHelper = new com.c.a.a.d();
		// Both hooks run inside this constructor, before a subclass's field initializers and
		// constructor body, so overrides cannot rely on subclass fields; initListeners is never
		// called here.
		initView(rootView);
		initData();		
	}

	/**
	 * 网络数据加载
	 */
	protected void initData() {
	
	}

	/**
	 * 其他视图初始化
	 * 
	 * @param v
	 *            父级布局视图
	 */
	protected void initView(View v) {
	}

	/**
	 * 视图监听初始化
	 */
	protected void initListeners() {
	}
	

}
