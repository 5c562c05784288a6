// Stand-in for com.zhy.view.flowlayout.TagAdapter (FlowLayout, not served): the tags of a
// TagFlowLayout, one view per item of the list it holds.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * No selection: the library's setSelectedList and onSelected hooks are absent.
 */
public abstract class TagAdapter<T> {

	interface OnDataChangedListener {
		void onChanged();
	}

	private final List<T> mTagDatas;
	private OnDataChangedListener listener;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public TagAdapter(T[] datas) {
		mTagDatas = new ArrayList<T>(Arrays.asList(datas));
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public int getCount() {
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	/** Rebuilds the tags after the held list changed. */
	public void notifyDataChanged() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	void setOnDataChangedListener(OnDataChangedListener listener) {
		this.listener = listener;
	}
}
