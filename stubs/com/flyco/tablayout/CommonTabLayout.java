// Stand-in for com.flyco.tablayout.CommonTabLayout (FlycoTabLayout, not served): equal-width tabs
// from CustomTabEntity data; a tap selects a tab and reports it to the OnTabSelectListener.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends FrameLayout implements TabStrip.Host {

	private final TabStrip strip;
	private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();

	public CommonTabLayout(Context context) {
		this(context, null);
	}

	/**
	 * XML style attributes are not read here, so the fixed colours and 14sp titles always apply;
	 * the library styles the tabs and indicator from those attributes.
	 */
	public CommonTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		strip = new TabStrip(context, this);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
		if (tabEntitys == null || tabEntitys.isEmpty()) {
			throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
		}
		tabEntities.clear();
		tabEntities.addAll(tabEntitys);
		List<String> titles = new ArrayList<String>();
		List<int[]> icons = new ArrayList<int[]>();
		for (CustomTabEntity e : tabEntities) {
			titles.add(e.getTabTitle());
			icons.add(new int[] {e.getTabSelectedIcon(), e.getTabUnselectedIcon()});
		}
		strip.setTabs(titles, icons, true);
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		strip.setListener(listener);
	}

	public void setCurrentTab(int currentTab) {
		strip.setCurrent(currentTab);
	}

	public int getCurrentTab() {
		return strip.getCurrent();
	}

	public int getTabCount() {
		return tabEntities.size();
	}

	@Override
	public void selectFromTap(int position) {
		strip.setCurrent(position);
	}
}
