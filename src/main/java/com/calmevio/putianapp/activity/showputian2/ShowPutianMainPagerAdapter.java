/*
 * Supplies one ShowPutianMainFragment per entry in titles, which also gives the page count and
 * each page title. Every fragment receives the shared display metrics and a 1-based index, so
 * position 0 becomes 1 and position 2 becomes 3.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;

import java.util.List;

public class ShowPutianMainPagerAdapter extends FragmentStatePagerAdapter {
	private List<String> titles;
	private DisplayMetrics metrics;
	public ShowPutianMainPagerAdapter(FragmentManager fm,List<String> titles,DisplayMetrics metrics)
	{
		super(fm);
		this.titles =titles;
		this.metrics = metrics;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() { return titles.size(); }

	@Override
	public Fragment getItem(int position) {
		return new ShowPutianMainFragment(metrics,position+1);
	}

}
