// Stand-in for com.zhy.view.flowlayout.TagFlowLayout (FlowLayout, not served): a FlowLayout whose
// tags come from a TagAdapter; a tap on a tag is reported to the OnTagClickListener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's TagFlowLayout, each adapter view is added as it is, not wrapped in a
 * TagView. There is no selection either: no max_select, no checked state and no OnSelectListener.
 * A tap only reaches the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private TagAdapter<?> mTagAdapter;
	private OnTagClickListener mOnTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter<?> adapter) {
		mTagAdapter = adapter;
		mTagAdapter.setOnDataChangedListener(this);
		changeAdapter();
	}

	public TagAdapter<?> getAdapter() {
		return mTagAdapter;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	@Override
	public void onChanged() {
		changeAdapter();
	}

	private void changeAdapter() {
		removeAllViews();
		bindAll(mTagAdapter);
	}

	private <T> void bindAll(TagAdapter<T> adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View tag = adapter.getView(this, i, adapter.getItem(i));
			addView(tag);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
					}
				}
			});
		}
	}
}
