/*
 * A LinearLayout that inflates a layout holding a pull-to-refresh container with a grid view, and
 * exposes both through getters and setters. Only the two-argument constructor, which is the one
 * used when inflating from XML, calls initView. With the one-argument constructor both fields stay
 * null until initView or the setters run.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calmevio.putianapp.R;

public class LoadMoreGridViewPullToreshView extends LinearLayout {

	private PullToRefreshView pullRefreshView = null;
	private GridView gridView = null;
	Context context = null;

	public LoadMoreGridViewPullToreshView(Context context) {
		super(context);
		this.context = context;
		
	}

	public LoadMoreGridViewPullToreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}
	
	public PullToRefreshView getPullToRefreshView() {
		return pullRefreshView;
	}
	
	public void setPullToRefreshView(PullToRefreshView pullRefreshView) {
		this.pullRefreshView = pullRefreshView;
	}

	public void initView(final Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(
				R.layout.grid_loadmore_pulltorefresh, null);
		// Inflating with a null parent drops the layout's own root parameters, so MATCH_PARENT is
		// given here. The lookups below only find their views once this layout has been added.
		addView(
				mainView,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

		pullRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);	
		gridView = (GridView) findViewById(R.id.gvIndexData);
		// A transparent selector hides the grid's pressed and selected highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

}
