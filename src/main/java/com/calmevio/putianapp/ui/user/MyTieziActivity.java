/*
 * Hosts two pages, MyTieziPhototextFragment and MyTieziZhiptFragment, in a ViewPager tied to a
 * SlidingTabLayout, under a custom title bar with back and delete icons. Tapping a tab moves the
 * pager, and selecting a page moves the tab and records currentPosition. The delete icon toggles
 * delete mode only in the fragment of the recorded page. updateTabCounts rewrites the tab titles
 * with post counts by writing into the same titles array that initViewPager passed to the pager
 * adapter.
 */
package com.calmevio.putianapp.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.calmevio.putianapp.adapter.FragmentViewPagerAdapter;
import com.calmevio.putianapp.basenew.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:我的帖子
 */
public class MyTieziActivity extends BaseActivity {
    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.delete_iv)
    ImageView deleteIv;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;
    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Refilled only by updateTabCounts, with one entry per title.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private MyTieziPhototextFragment phototextFragment;
    private MyTieziZhiptFragment zhiptFragment;
    /**
     * Starts at 0 to match setCurrentItem(0), and changes only in onPageSelected.
     */
    private int currentPosition;//当前的标签页下标（0:图文，1:知莆田）
    /**
     * -1 means no count has been received yet, and it is shown as 0.
     */
    private int phototextCount = -1;//图文帖数量
    private int zhiptCount = -1;//知莆田数量

    /**
     * updateTabCounts overwrites the elements of this array in place; the array object itself is
     * the one handed to FragmentViewPagerAdapter.
     */
    private String[] titles = {"图文", "知莆田"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mytiezi;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initTitleBar();
        initTabLayout();
        initViewPager();
    }

    private void initTitleBar() {
        setTitleBarVisible(false);
        // Height is the dimension minus the device's actual status bar height; for example, a 72px
        // dimension and a 24px status bar give 48px.
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height) - ImmersionBar.getStatusBarHeight(activity);
        // Below API 19 the outer title bar layout also takes this height; the inner titleBar
        // always does.
        if (Build.VERSION.SDK_INT < 19) {
            ViewGroup.LayoutParams layoutParams = titleBarLayout.getLayoutParams();
            ((RelativeLayout.LayoutParams) layoutParams).height = statusBarHeight;
        }
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).height = statusBarHeight;
    }

    private void initTabLayout() {
        // A tapped tab moves the pager, and the page-change listener then sets the same tab again.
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
     * Passing -1 for either count keeps the stored value. With nothing stored, updateTabCounts(5,
     * -1) gives "图文 (5)" and "知莆田 (0)".
     */
    public void updateTabCounts(int phototextCount, int zhiptCount) {
        if (phototextCount != -1) {
            this.phototextCount = phototextCount;
        }
        if (zhiptCount != -1) {
            this.zhiptCount = zhiptCount;
        }
        String[] titles = {"图文" + " (" + (this.phototextCount == -1 ? 0 : this.phototextCount) + ")",
                "知莆田" + " (" + (this.zhiptCount == -1 ? 0 : this.zhiptCount) + ")"};
        // tabEntities is rebuilt here, and the adapter's titles take the counts for the tabs.
        tabEntities.clear();
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], 0, 0));
        }
        // Copies both new titles into the field array, whose length of 2 matches the local array.
        System.arraycopy(titles, 0, this.titles, 0, titles.length);
        // Redraws the tabs so the new titles appear.
        tabLayout.notifyDataSetChanged();
    }

    private void initViewPager() {
        List<Fragment> list = new ArrayList<>();
        phototextFragment = new MyTieziPhototextFragment();
        zhiptFragment = new MyTieziZhiptFragment();
        list.add(phototextFragment);
        list.add(zhiptFragment);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), list, titles);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition decides which fragment the delete icon acts on.
                currentPosition = position;
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Attached after the adapter is set, so the tab layout reads the titles and the page count
        // from the pager.
        tabLayout.setViewPager(viewpager);
    }

    @OnClick({R.id.back_iv, R.id.delete_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.delete_iv:
                // Position 0 goes to the photo-text fragment; any other position goes to the zhipt
                // fragment.
                if (currentPosition == 0) {
                    if (phototextFragment != null) {
                        phototextFragment.toggleDeleteMode();
                    }
                } else {
                    if (zhiptFragment != null) {
                        zhiptFragment.toggleDeleteMode();
                    }
                }
                break;
        }
    }
}
