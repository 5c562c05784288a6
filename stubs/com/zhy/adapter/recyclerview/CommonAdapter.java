// Stand-in for com.zhy.adapter.recyclerview.CommonAdapter (baseAdapter-recyclerview, not served): a
// RecyclerView adapter over a list, one layout per item, filled by convert().
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The library's CommonAdapter builds on MultiItemTypeAdapter, with several item types and item
 * click listeners; this stub has one layout and no click listener.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;
		mDatas = datas;
	}

	protected abstract void convert(ViewHolder holder, T t, int position);

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		convert(holder, mDatas.get(position), position);
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

}
