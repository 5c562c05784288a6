/*
 * A RelativeLayout that passes its size and configuration changes on to one optional
 * YoukuRelativeListener, each only after the base class has handled it. It refuses child removal:
 * the seven removal methods it overrides all throw IllegalAccessError.
 */
package com.youku.cloud.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class YoukuRelativeLayout extends RelativeLayout {
	/**
	 * Single receiver of the forwarded callbacks. Null means none, so events that arrive before
	 * setYoukuRelativeListener are dropped.
	 */
	private YoukuRelativeListener youkuRelativeListener;
	public YoukuRelativeLayout(Context context) {
		super(context);
	}

	public YoukuRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YoukuRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
		super.onSizeChanged(wNew, hNew, wOld, hOld);
		// The base class runs first, so the listener sees the finished change; growing from 0x0 to
		// 1080x608 reaches it as (1080, 608, 0, 0).
		if(youkuRelativeListener != null)
		{
			youkuRelativeListener.onSizeChanged(wNew, hNew, wOld, hOld);
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(youkuRelativeListener != null)
		{
			youkuRelativeListener.onConfigurationChanged(newConfig);
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setYoukuRelativeListener(YoukuRelativeListener youkurelativelistener)
	{
		this.youkuRelativeListener = youkurelativelistener;
	}
	
	public void setVisibility(int visible)
	{
		super.setVisibility(visible);
	}
	
	@Override
	public void removeView(View view)
	{
		// IllegalAccessError is an Error, not an Exception, so catch blocks for Exception will not
		// stop it.
		throw new IllegalAccessError("this function has been deleted");
	}
	
	@Override
	public void removeViewInLayout(View view)
	{
		throw new IllegalAccessError("this function has been deleted");
	}
	
	@Override
	public void removeViewAt(int index)
	{
		throw new IllegalAccessError("this function has been deleted");
	}
	
	@Override
	public void removeViews(int start, int count)
	{
		throw new IllegalAccessError("this function has been deleted");
	}
	
	@Override
	public void removeAllViewsInLayout()
	{
		throw new IllegalAccessError("this function has been deleted");
	}
	
	@Override
	public void removeAllViews()
	{
		throw new IllegalAccessError("this function has been deleted");
	}
	
	@Override
	public void removeViewsInLayout(int start, int count)
	{
		throw new IllegalAccessError("this function has been deleted");
	}
}
