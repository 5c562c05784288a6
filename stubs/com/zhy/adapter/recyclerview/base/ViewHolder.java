// Stand-in for com.zhy.adapter.recyclerview.base.ViewHolder (baseAdapter-recyclerview, not served):
// a RecyclerView holder that finds and caches the item's child views by id.
package com.zhy.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The library's ViewHolder also offers getConvertView and setters for images, click listeners and
 * more. This stub has only setText, setTextColor and setVisible, so code that calls any other
 * setter will not compile against it.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private final Context context;

	public ViewHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		this.convertView = itemView;
	}

	public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new ViewHolder(context, itemView);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int textColor) {
		TextView tv = getView(viewId);
		tv.setTextColor(textColor);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
