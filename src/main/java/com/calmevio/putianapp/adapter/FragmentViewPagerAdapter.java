/*
 * Serves a fixed set of fragments to a ViewPager, and reads each page title from a parallel array
 * at the same index.
 */
package com.calmevio.putianapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {	
	private List<Fragment> fragments=new ArrayList<Fragment>();
	private String[] titles;
	
	public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		// The fragments are copied into this adapter's own list, so adding to or removing from the
		// caller's list later does not change the pages.
		this.fragments.clear();
		this.fragments.addAll(fragments);
		this.titles = titles;
	}
	
	public void addFragment(Fragment fragment){
		this.fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// titles must hold at least as many entries as there are fragments, including any added
		// through addFragment.
		return titles[position];
	}

}
