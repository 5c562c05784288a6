/*
 * Hosts two MyVideoFragment pages, video type 1 and type 2, in a swipeable pager tied to a sliding
 * tab bar. init sizes the title bar, wires tab taps to the pager and then builds the pager, whose
 * page listener keeps the tab indicator, the current page index and the delete icon in step. The
 * adapter remembers the primary page as a PageController, and the activity forwards resume, pause,
 * destroy and back presses to that page alone. The delete icon toggles edit mode on the current
 * page's fragment, and updateTabTitles relabels the tabs with item counts.
 */
package com.calmevio.putianapp.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.entity.TabEntity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.barlibrary.ImmersionBar;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.widget.ScrollEnableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends BaseActivity {


    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ScrollEnableViewPager viewpager;
    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.delete_iv)
    ImageView deleteIv;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;

    /**
     * Rebuilt on every updateTabTitles call, one entry per title, with both icon arguments 0.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private MyVideoFragment myVideosFragment;
    private MyVideoFragment popularVideosFragment;
    private VideoPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * Index of the page last reported by onPageSelected; it starts at 0, matching the first page
     * set in initViewPager, and decides which fragment the delete icon toggles.
     */
    private int currentPage;
    /**
     * -1 means no count has arrived yet; updateTabTitles shows such a count as 0 and treats an
     * incoming -1 as no change.
     */
    private int myVideoCount = -1;
    private int popularVideoCount = -1;

    /**
     * Read by getPageTitle; updateTabTitles replaces the whole array with labels that carry
     * counts.
     */
    private String[] titles = new String[]{"我的", "你可能喜欢的"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myvideo;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initTitleBar();
        initTabLayout();
        initViewPager();
    }


    private void initTitleBar() {
        setTitleBarVisible(false);
        // The bar height is the combined title-plus-status dimension minus the status bar height,
        // e.g. 73 px total and a 25 px status bar give a 48 px bar.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(activity);
        int totalHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height);
        // Below API 19 the outer layout gets the same reduced height, so it keeps no room for a
        // status bar.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
            params1.height = totalHeight - statusBarHeight;
        }
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params2.height = totalHeight - statusBarHeight;
    }

    private void initTabLayout() {
        // A tab tap moves the pager; the other direction, swipe to tab, is handled in
        // onPageSelected.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewpager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }


    /**
     * Passing -1 for either count keeps the last stored value for that tab, so one tab can be
     * updated alone. A count never set shows as 0, e.g. (-1, 5) gives "我的 (0)" and "你可能喜欢的 (5)".
     * The tab layout is refreshed to show the new titles.
     */
    public void updateTabTitles(int myCount, int popularCount) {
        if(myCount != -1) {
            myVideoCount = myCount;
        }
        if(popularCount != -1) {
            popularVideoCount = popularCount;
        }
        // After calls (3, -1) and then (-1, 7) the stored counts are 3 and 7, so the labels read
        // "我的 (3)" and "你可能喜欢的 (7)".
        String[] mTitles = new String[]{"我的"+" ("+ (myVideoCount == -1?0: myVideoCount)+")",
                "你可能喜欢的"+" ("+(popularVideoCount == -1?0: popularVideoCount)+")"};
        tabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            tabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }
        // getPageTitle reads this array, so it has to be replaced before the tab layout is
        // refreshed.
        titles = mTitles;
        tabLayout.notifyDataSetChanged();
    }

    private void initViewPager() {

        // Both pages use the same fragment class; setVideoType must run before the fragment
        // creates its views, because its first load and its empty texts depend on it.
        myVideosFragment = new MyVideoFragment();
        myVideosFragment.setVideoType(1);

        popularVideosFragment = new MyVideoFragment();
        popularVideosFragment.setVideoType(2);

        fragments = new ArrayList<>();
        fragments.add(myVideosFragment);
        fragments.add(popularVideosFragment);

        // The adapter reads fragments on every getItem and getCount, so the list is filled before
        // the adapter is set.
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());

        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(0);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                tabLayout.setCurrentTab(position);
                // The delete icon is hidden on the second page and shown on the first, so the icon
                // reaches edit mode only from the first page.
                if(position==1){
                    deleteIv.setVisibility(View.GONE);
                }else {
                    deleteIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linked last, after setAdapter, because the tab bar builds its tabs from the pager's
        // adapter.
        tabLayout.setViewPager(viewpager);
    }

    @OnClick({R.id.back_iv, R.id.delete_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                // Routed through onBackPressed so the current page still gets a chance to
                // intercept back.
                onBackPressed();
                break;
            case R.id.delete_iv:
                // currentPage picks the target fragment; the null checks cover a click that
                // arrives before initViewPager has run.
                if(currentPage==0){
                    if(myVideosFragment!=null){
                        myVideosFragment.toggleEditMode();
                    }
                }else {
                    if(popularVideosFragment!=null){
                        popularVideosFragment.toggleEditMode();
                    }
                }
                break;
        }
    }


    private class VideoPagerAdapter extends FragmentPagerAdapter {

        /**
         * The page most recently made primary, or null before the pager's first setPrimaryItem;
         * the lifecycle forwarding below reads it through getCurrentFragment.
         */
        private PageController currentFragment;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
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
            return titles[position];
        }

        /**
         * Switching pages calls onPageHidden on the previously shown page and onPageShown on the newly shown
         * one, once per change: the adapter calls this repeatedly with the same object, so
         * the identity check keeps onPageShown from running again. Every page object must implement
         * PageController or the cast fails.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                if(currentFragment!=null){
                    currentFragment.onPageHidden();
                }
                currentFragment = (PageController) object;
                currentFragment.onPageShown();
            }
            super.setPrimaryItem(container, position, object);
        }

        public PageController getCurrentFragment() {
            return currentFragment;
        }
    }

    public void setTitleVisible(boolean visible) {
        // Hiding the title bar also turns off swiping between pages, and showing it turns swiping
        // back on.
        titleBarLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        viewpager.setScrollEnable(visible);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks are needed: the adapter is null until init runs, and the current page is
        // null until the pager has made one primary.
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onHostResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onHostPause();
            }
        }
    }



    @Override
    public void onDestroy() {
        // Only the page that is primary when the activity is destroyed receives onHostDestroy.
        super.onDestroy();
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onHostDestroy();;
            }
        }
    }

    /**
     * Back is swallowed when the current page handled it itself; with no adapter or
     * no current page yet, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                PageController controller = pagerAdapter.getCurrentFragment();
                // MyVideoFragment, the only page class used here, returns true, so with these
                // pages back always reaches super.onBackPressed.
                if (!controller.onHostBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }


}
