/*
 * Hosts the user's saved items in three swipeable pages (videos, picture posts and a third list)
 * under a sliding tab bar that stays in step with the pager both ways. The pager adapter tracks
 * the page currently shown as a PageController. It tells pages when they are shown or hidden, and
 * the activity forwards resume, pause, destroy and back presses to that page only. The delete
 * button acts on the fragment at `currentPosition`, switching it to edit or delete mode. Other
 * code can call `updateTabTitles` to show item counts in the first two tab titles.
 */
package com.calmevio.putianapp.ui.user;

import android.content.Intent;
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

public class MyCollectActivity extends BaseActivity {
    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.delete_iv)
    ImageView deleteIv;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;
    @BindView(R.id.viewpager)
    ScrollEnableViewPager viewpager;
    /**
     * Rebuilt by `updateTabTitles` with one entry per count title.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * -1 means no count has been reported yet; it is shown as 0 in the titles.
     */
    private int videoCount = -1;
    private int imageCount = -1;
    /**
     * Backs the adapter's page titles. `updateTabTitles` overwrites the first two; the third stays
     * fixed.
     */
    private String[] tabTitles = new String[]{"视频", "图文", "知莆田"};
    private CollectPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * Index of the selected page. It starts at 0, matching the first page set in `initViewPager`.
     */
    private int currentPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycollect;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initTitleBar();
        initTabLayout();
        initViewPager();
    }

    private void initTitleBar() {
        setTitleBarVisible(false);
        // The bar's height is the combined title-bar-and-status-bar dimension minus the device's
        // status bar height; for example, 73 px minus a 25 px status bar gives 48 px.
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height) - ImmersionBar.getStatusBarHeight(activity);
        // Below KITKAT the outer layout is also set to that height.
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
            params.height = titleBarHeight;
        }
        // The inner title bar always gets that height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.height = titleBarHeight;
    }

    private void initTabLayout() {
        // Selecting a tab moves the pager; tapping the current tab again does nothing.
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
     * Passing -1 for either count keeps its previous value. The new titles replace the first two
     * tab titles, and the tab layout is refreshed to show them.
     */
    public void updateTabTitles(int videoCount, int imageCount) {
        if (videoCount != -1) {
            this.videoCount = videoCount;
        }
        if (imageCount != -1) {
            this.imageCount = imageCount;
        }

        String[] titles = new String[2];
        // For example, starting from -1/-1, calling with (5, -1) stores 5 and keeps -1, giving "视频
        // (5)" and "图文 (0)".
        titles[0] = "视频 (" + (this.videoCount == -1 ? 0 : this.videoCount) + ")";
        titles[1] = "图文 (" + (this.imageCount == -1 ? 0 : this.imageCount) + ")";
        tabEntities.clear();
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], 0, 0));
        }
        // Copied into `tabTitles` so the adapter's `getPageTitle` returns the new titles when the
        // tab layout refreshes.
        System.arraycopy(titles, 0, tabTitles, 0, titles.length);
        tabLayout.notifyDataSetChanged();
    }

    private MyVideoFragment videoFragment;
    private MyCollectTieziFragment tieziFragment;
    private MyCollectZhiptFragment zhiptFragment;

    /**
     * The fragment list must be filled before the adapter is created, because the adapter reads
     * its pages from it.
     */
    private void initViewPager() {
        videoFragment = new MyVideoFragment();
        videoFragment.setVideoType(3);
        tieziFragment = new MyCollectTieziFragment();
        zhiptFragment = new MyCollectZhiptFragment();
        fragments = new ArrayList<>();
        fragments.add(videoFragment);
        fragments.add(tieziFragment);
        fragments.add(zhiptFragment);

        pagerAdapter = new CollectPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(0);
        // Swiping keeps `currentPosition`, which the delete button reads, and the selected tab in
        // step with the pager.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Called after `setAdapter`, because the tab layout builds its tabs from the pager's
        // adapter.
        tabLayout.setViewPager(viewpager);
    }

    /**
     * Hiding the title bar also locks swiping between pages; showing it unlocks them.
     */
    public void setTitleBarLayoutVisible(boolean visible) {
        titleBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewpager.setScrollEnable(visible);
    }

    @OnClick({R.id.back_iv, R.id.delete_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.delete_iv:
                // Position 0 switches the video list into edit mode, 1 switches the post list into
                // delete mode, and any other position acts on the third list.
                if (currentPosition == 0) {
                    if (videoFragment != null){
                        videoFragment.toggleEditMode();
                    }
                } else if (currentPosition == 1) {
                    if (tieziFragment != null){
                        tieziFragment.toggleDeleteMode();
                    }
                } else {
                    if (zhiptFragment != null){
                        zhiptFragment.toggleDeleteMode();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page currently shown is told about the resume; the other pages are not.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the page shown at destroy time receives `onHostDestroy`.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when the current page lets it go on, or when no page is
        // known yet; otherwise the press is ignored.
        if (pagerAdapter == null || pagerAdapter.getCurrentFragment() == null || pagerAdapter.getCurrentFragment().onHostBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Serves the prebuilt fragments, so its pages are the same instances held in the activity's
     * fields.
     */
    private class CollectPagerAdapter extends FragmentPagerAdapter {
        /**
         * Null until the pager first sets a primary item. Every page must implement
         * PageController, or the cast in `setPrimaryItem` fails.
         */
        private PageController currentFragment;

        public CollectPagerAdapter(FragmentManager fm) {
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
            // Indexes `tabTitles`, which has three entries, one for each of the three fragments.
            return tabTitles[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Runs only when the primary page changes. The old page gets onPageHidden and the new
            // one gets onPageShown before the superclass sets it as primary.
            if (getCurrentFragment() != object) {
                if (currentFragment != null) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the picture-post list fragment.
        if (tieziFragment != null) {
            tieziFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
