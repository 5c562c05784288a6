/*
 * Abstract base adapter that keeps its rows in an ArrayList of Objects. Callers can append pages
 * or swap the whole list, and a row can be removed after a short collapse animation. getView
 * passes through getItemView to the abstract bindItemView. The attached PullToRefreshView and
 * AbsListView are only stored and returned here.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calmevio.putianapp.activity.discounts.utils.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public abstract class RefreshableDiscountAdapter extends BaseAdapter
{
	protected PullToRefreshView refreshView = null;
	protected AbsListView listView;
	/**
	 * This must stay an ArrayList because getItems casts to it; the initializer and setItems both
	 * keep that type.
	 */
	protected List<Object> items = new ArrayList<Object>();
	protected Context context;
	/**
	 * Length of the collapse animation, in milliseconds.
	 */
	static final int ANIMATION_DURATION = 200;

	public RefreshableDiscountAdapter(Context context, com.c.a.a.d loader, List<? extends Object> entityList)
	{
		// The given list is copied in, so later changes to it do not reach this adapter; null
		// starts with no items.
		if (entityList != null)
		{
			items.addAll(entityList);
		}
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// At this level the adapter reports zero rows whatever items holds, so a concrete adapter
		// shows rows only by overriding getCount.
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public void appendItems(List<Object> curservEntityList, boolean notify)
	{
		// Null or empty pages are ignored. Passing notify as false lets a caller append several
		// pages and refresh once.
		if (curservEntityList != null && curservEntityList.size() > 0)
		{
			items.addAll(curservEntityList);
			if (notify)
			{
				notifyDataSetChanged();
			}
		}
	}

	public PullToRefreshView getRefreshView()
	{
		return refreshView;
	}

	public void setRefreshView(PullToRefreshView refreshView)
	{
		this.refreshView = refreshView;
	}

	public ArrayList<Object> getItems()
	{
		return (ArrayList<Object>) items;
	}

	public void setItems(ArrayList<Object> items)
	{
		this.items = items;
	}

	public AbsListView getListView()
	{
		return listView;
	}

	public void setListView(AbsListView listView)
	{
		this.listView = listView;
	}
	
	/**
	 * Shrinks the row's view first and edits the data only when the animation ends, so the row
	 * stays in items while it collapses.
	 */
	public void removeWithAnimation(final View view, final int position) 
	{
		collapseView(view, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The view's tag must be a RemovableItem or the cast throws. The flag
						// records that this view was left GONE with a reduced height.
						removeItem(position);
						((RemovableItem) view.getTag()).removed = true;
						notifyDataSetChanged();
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
						
					}
				});
	}
	
	protected void removeItem(int position)
	{
		items.remove(position);
	}

	private void collapseView(final View view, final Animation.AnimationListener listener)
	{
		// The height is read once before animating. Each frame sets height - (int)(height * t),
		// e.g. 120 at t 0.25 gives 90.
		final int height = view.getMeasuredHeight();
		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// On the final frame the view is hidden instead of being sized to 0.
				if (interpolatedTime == 1.0f)
				{
					view.setVisibility(View.GONE);
				}
				else
				{
					view.getLayoutParams().height = height - (int) (height * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		if (listener != null)
		{
			animation.setAnimationListener(listener);
		}
		animation.setDuration(ANIMATION_DURATION);
		view.startAnimation(animation);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// getItemView sits between getView and bindItemView, so a subclass can wrap binding
		// without changing bindItemView.
		return getItemView(position, view, parent);
	}

	protected View getItemView(int position, View view, ViewGroup parent)
	{
		return bindItemView(position, view, parent);
	}

	protected abstract View bindItemView(int position, View view, ViewGroup viewGroup);

	public abstract static class RemovableItem
	{
		public boolean removed = false;
	}
}
