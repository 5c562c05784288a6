/*
 * Base list adapter that keeps an items list plus references to a refresh view and a list view.
 * Its four BaseAdapter methods return 0 or null, so rows appear only where a subclass overrides
 * getCount and getView.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListDataAdapter extends BaseAdapter {

	protected Context context;

	/** 列表数据项 */
	protected ArrayList<Object> items = new ArrayList<Object>();

	/** 刷新视图 */
	protected PullToRefreshView refreshView = null;
	protected AbsListView absListView;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * 添加列表数据
	 * 
	 * @param appendItems
	 *            需添加的数据
	 * @param update
	 *            是否更新数据
	 */
	public void appendItems(List<Object> appendItems, boolean update) {
		// Null or empty input is ignored. Passing update false lets callers append several batches
		// and notify the list once.
		if (appendItems != null && appendItems.size() > 0) {
			this.items.addAll(appendItems);
			if (update) {
				notifyDataSetChanged();
			}
		}
	}

	public PullToRefreshView getRefreshView() {
		return refreshView;
	}

	public void setRefreshView(PullToRefreshView refreshView) {
		this.refreshView = refreshView;
	}

	public ArrayList<Object> getItems() {
		// Returns the live list, not a copy.
		return items;
	}

	public void setItems(ArrayList<Object> items) {
		// Replaces the list reference without notifying the list, so callers must call
		// notifyDataSetChanged themselves.
		this.items = items;
	}

	public AbsListView getAbsListView() {
		return absListView;
	}

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

}
