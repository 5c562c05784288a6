/*
 * Supplies the pages of the personal-center pager. The page count and tab titles come from titles,
 * and getItem builds a new fragment for each position, handing each one the member id. Position 0
 * gets a PersonalCenterShowPutianFragment, position 1 a PersonalCenterZhiPutianFragment, and every
 * later position a PersonalCenterGuanzhuFragment. The first two also receive the display metrics.
 * Entries 0 and 1 of titles label the first two pages.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;

import com.calmevio.putianapp.base.BaseFragment;

import java.util.List;

/**
 *  类描述：【个人中心】主页pager
 */
public class PersonalCenterMainPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    private int memberId;
    private DisplayMetrics metrics;

    public PersonalCenterMainPagerAdapter(FragmentManager fm,
                                          List<String> titles, int memberId, DisplayMetrics metrics) {
        super(fm);
        this.titles = titles;
        this.memberId = memberId;
        this.metrics = metrics;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    /**
     * The member context is set on each new fragment before it is returned, so it is in place
     * before the pager adds the fragment. With three titles, position 2 yields the subscription
     * list.
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment frag;
        if (position == 0) {
            PersonalCenterShowPutianFragment fragment = new PersonalCenterShowPutianFragment();
            frag = fragment;
            fragment.setMemberContext(memberId, metrics);
        } else if (position == 1) {
            PersonalCenterZhiPutianFragment fragment1 = new PersonalCenterZhiPutianFragment();
            frag = fragment1;
            fragment1.setMemberAndMetrics(memberId, metrics);
        } else {
            PersonalCenterGuanzhuFragment fragment2 = new PersonalCenterGuanzhuFragment(); //关注记录
            frag = fragment2;
            fragment2.setMemberId(memberId);
        }
        return frag;
    }
}
