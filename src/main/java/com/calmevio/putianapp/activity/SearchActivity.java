/*
 * Runs a search screen with a keyword field, a cloud of past keywords and three result pages held
 * in a pager that cannot be swiped. The first two pages are instances of one fragment class, and
 * the third is another. The tab strip and the pager keep each other in step through a listener on
 * each. performSearch hides the keyword row, tab strip and history, shows a result title with the
 * pager, and passes the keyword to the page that currentTab names. Back reverses that switch while
 * the title shows. Resume, pause, destroy and back events go, through PageController, to the page
 * the adapter last made primary.
 */
package com.calmevio.putianapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.entity.TabEntity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.barlibrary.ImmersionBar;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.util.history.SearchHistoryStore;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ScrollEnableViewPager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound view fields must already be set when init runs, because init and the helpers it calls
 * use them directly.
 */
public class SearchActivity extends BaseActivity {

    @BindView(R.id.title_bar_layout)
    RelativeLayout titlebar_layout;
    @BindView(R.id.title_bar)
    RelativeLayout titlebar;
    @BindView(R.id.leftback_iv)
    ImageView leftbackIv;
    @BindView(R.id.search_et)
    EditText searchEt;
    @BindView(R.id.clear_iv)
    ImageView clearIv;
    @BindView(R.id.search_iv)
    ImageView searchIv;
    @BindView(R.id.search_pagerSlidingTab_tabs)
    CommonTabLayout searchPagerSlidingTabTabs;
    @BindView(R.id.search_viewpager_pager)
    ScrollEnableViewPager searchViewpagerPager;
    @BindView(R.id.tv_search_hint)
    TextView tvSearchHint;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;
    @BindView(R.id.tv_result_title)
    TextView tvResultTitle;
    @BindView(R.id.delete_histroy_iv)
    ImageView deleteHistroyIv;
    @BindView(R.id.history_tag_flowlayout)
    TagFlowLayout historyTagFlowlayout;
    @BindView(R.id.history_layout)
    LinearLayout historyLayout;
    /**
     * Page titles returned by getPageTitle, index-aligned with fragments.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * List order fixes the page indexes 0, 1 and 2 that currentTab is compared against in
     * performSearch, the clear button and onBackPressed.
     */
    private List<Fragment> fragments;
    private SearchTuxiuVideoFragment videoFragment;
    private SearchTuxiuVideoFragment pictureFragment;
    private SearchZhiptFragment zhiptFragment;

    private TabPagerAdapter pagerAdapter;
    private TagAdapter<String> historyAdapter;
    /**
     * Page to open at start, read from the "selectTab" intent extra; it defaults to 0 when absent.
     */
    private int selectedTab;
    /**
     * Changed only by onPageSelected and starts at 0, so an initial selectedTab of 0 needs no
     * page-change event to be correct.
     */
    private int currentTab;

    /**
     * Backing list handed to historyAdapter; it is refilled in place so the adapter keeps seeing
     * the same list object.
     */
    private List<String> historyKeywords = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        selectedTab = getIntent().getIntExtra("selectTab", 0);
        setTitleBarVisible(false);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows only while the field is empty, and the clear button only while it
                // has text; setText("") from the clear button lands here too.
                if (TextUtils.isEmpty(searchEt.getText().toString())) {
                    tvSearchHint.setVisibility(View.VISIBLE);
                    clearIv.setVisibility(View.GONE);
                } else {
                    tvSearchHint.setVisibility(View.GONE);
                    clearIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tabs are set up before the pager because setCurrentItem(selectedTab) can fire
        // onPageSelected, which calls setCurrentTab on the tab strip and needs its tab data in
        // place.
        adjustTitleBarHeight();
        initTabLayout();
        initViewPager();
        // Runs last; it builds historyAdapter before refreshHistory, which calls notifyDataChanged
        // on it.
        initHistoryTags();

    }

    private void initHistoryTags() {
        historyAdapter = new TagAdapter<String>(historyKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag is a new TextView sized to its text, with 15dp right and bottom
                // margins, 15dp side padding and a 30dp minimum height.
                TextView tv = new TextView(activity);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.dipToPx(activity, 15);
                lp.rightMargin = AppUtils.dipToPx(activity, 15);
                tv.setMinHeight(AppUtils.dipToPx(activity, 30));
                tv.setPadding(AppUtils.dipToPx(activity, 15), 0, AppUtils.dipToPx(activity, 15), 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setBackgroundResource(R.drawable.shape_white_15dp_radius_bg);
                tv.setTextSize(14);
                tv.setTextColor(0xff208bdd);
                tv.setText(s);
                tv.setLayoutParams(lp);
                return tv;
            }
        };
        historyTagFlowlayout.setAdapter(historyAdapter);
        historyTagFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (context != null && context instanceof SearchActivity) {
                    // Puts the tapped keyword in the field, cursor at the end, then searches it on
                    // whichever page is current.
                    setSearchKeyword(historyKeywords.get(position));
                }
                performSearch(historyKeywords.get(position));
                // Returning true marks the tap as consumed.
                return true;
            }
        });
        refreshHistory();
    }

    /**
     * Only a non-null, non-empty load replaces the list and notifies the adapter; otherwise the
     * list and adapter stay as they were and only the flow layout is hidden.
     */
    private void refreshHistory() {
        List<String> keywords = loadHistory();
        if (keywords != null && keywords.size() > 0) {
            historyKeywords.clear();
            historyKeywords.addAll(keywords);
            historyAdapter.notifyDataChanged();
            historyTagFlowlayout.setVisibility(View.VISIBLE);
        } else {
            historyTagFlowlayout.setVisibility(View.GONE);
        }
    }

    private List<String> loadHistory() {
        // Reads every stored keyword from the store singleton on each call, so the result reflects
        // whatever the store holds at that moment.
        return SearchHistoryStore.getInstance(activity).getAll();
    }

    private void adjustTitleBarHeight() {
        // The bar height is the combined title and status bar dimension minus the device's status
        // bar height; for example 73px minus 25px gives a 48px title bar.
        int titlebarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height)
                - ImmersionBar.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The cast needs titlebar_layout's parent to be a LinearLayout; the outer layout is
            // resized only below KitKat, and the inner bar on every version.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titlebar_layout.getLayoutParams();
            params.height = titlebarHeight;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titlebar.getLayoutParams();
        params.height = titlebarHeight;
    }

    private void initTabLayout() {
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        // These titles and their order must match tabTitles and fragments in initViewPager, since
        // a tab index is used directly as a page index. TabEntity gets 0 for both icon arguments.
        String[] mTitles = {"视频", "图文", "知莆田"};
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }
        searchPagerSlidingTabTabs.setTabData(mTabEntities);
        searchPagerSlidingTabTabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moving the pager fires onPageSelected, which updates currentTab and sets the tab
                // strip to the same index.
                searchViewpagerPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private void initViewPager() {
        // With swiping off, pages change only through the tab strip or setCurrentItem.
        searchViewpagerPager.setScrollEnable(false);
        tabTitles.clear();
        tabTitles.add("视频");
        tabTitles.add("图文");
        tabTitles.add("知莆田");

        fragments = new ArrayList<>();
        videoFragment = new SearchTuxiuVideoFragment();
        // The video and picture pages share a fragment class and differ only in the category value
        // passed here, 7 and 2.
        videoFragment.setCategory(7);
        pictureFragment = new SearchTuxiuVideoFragment();
        pictureFragment.setCategory(2);
        zhiptFragment = new SearchZhiptFragment();
        fragments.add(videoFragment);
        fragments.add(pictureFragment);
        fragments.add(zhiptFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        searchViewpagerPager.setAdapter(pagerAdapter);
        searchViewpagerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                searchPagerSlidingTabTabs.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With selectTab 2, this moves to page 2, and onPageSelected sets currentTab to 2 and the
        // tab strip to tab 2.
        searchViewpagerPager.setCurrentItem(selectedTab);
    }

    public void setSearchKeyword(String key) {
        searchEt.setText(key);
        // Puts the cursor after the last character.
        searchEt.setSelection(searchEt.length());
    }

    @OnClick({R.id.leftback_iv, R.id.search_iv, R.id.clear_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.leftback_iv:
                onBackPressed();
                break;
            case R.id.search_iv:
                // The keyboard is hidden before the trimmed text is checked; input of only spaces
                // trims to empty and gets the prompt message instead of a search.
                UiUtils.hideKeyboard(view);
                String search = searchEt.getText().toString().trim();
                if (!TextUtils.isEmpty(search)) {
                    performSearch(search);
                } else {
                    UiUtils.showMessage(context, "请输入搜索内容...");
                }
                break;
            case R.id.clear_iv:
                // Empties the field, which brings back the hint through the watcher, and hides
                // results only on the current page; the screen stays in result mode.
                searchEt.setText("");
                if (currentTab == 0) {
                    videoFragment.hideResults();
                } else if (currentTab == 1) {
                    pictureFragment.hideResults();
                } else if (currentTab == 2) {
                    zhiptFragment.hideResults();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Search mode is shown by the result title being visible, which onBackPressed tests to decide
     * whether to go back to the tab view.
     */
    private void performSearch(String search) {
        rlSearch.setVisibility(View.GONE);
        searchIv.setVisibility(View.GONE);
        tvResultTitle.setVisibility(View.VISIBLE);
        searchPagerSlidingTabTabs.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        searchViewpagerPager.setVisibility(View.VISIBLE);
        if (currentTab == 0) {
            videoFragment.search(search);
            tvResultTitle.setText("视频搜索结果");
        } else if (currentTab == 1) {
            pictureFragment.search(search);
            tvResultTitle.setText("图文搜索结果");
        } else if (currentTab == 2) {
            zhiptFragment.search(search);
            tvResultTitle.setText("知莆田搜索结果");
        }
        // Reloads history after each search, so the cloud shows whatever the store holds now.
        refreshHistory();
    }

    public void setTitleBarLayoutVisible(boolean visible) {
        titlebar_layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentFragment stays null until the adapter's first setPrimaryItem, so the null check
        // skips forwarding before any page is shown.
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
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostDestroy();
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The page last made primary, compared by reference in setPrimaryItem and used as the
         * target for every forwarded host event.
         */
        private PageController currentFragment;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so the page objects the activity calls and the ones
            // the pager shows are the same.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * When a different page becomes primary, the previous one gets onPageHidden and the new one
         * onPageShown, once per switch. Every page object must implement PageController or the cast
         * fails.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // A reference comparison, so the same page being set primary again gives no repeated
            // shown or hidden callback.
            if (getCurrentFragment() != object) {
                if (currentFragment != null) {
                    currentFragment.onPageHidden();
                }
                currentFragment = ((PageController) object);
                currentFragment.onPageShown();
            }
            // The base adapter still runs on every call, including when the page has not changed.
            super.setPrimaryItem(container, position, object);
        }

        public PageController getCurrentFragment() {
            return currentFragment;
        }
    }

    @Override
    public void onBackPressed() {
        // While the current page handles back itself, back goes no further.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            // A false return from the page ends back handling here, before the result view is
            // reset.
            if (!pagerAdapter.getCurrentFragment().onHostBackPressed()) {
                return;
            }
        }
        // A visible result title means result mode: the keyword row, tab strip and history come
        // back and the pager is hidden.
        if (tvResultTitle.getVisibility() == View.VISIBLE) {
            rlSearch.setVisibility(View.VISIBLE);
            searchIv.setVisibility(View.VISIBLE);
            tvResultTitle.setVisibility(View.GONE);
            searchPagerSlidingTabTabs.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            searchViewpagerPager.setVisibility(View.GONE);
            // Only the video page has playback stopped when leaving results; the other pages keep
            // their state.
            if (currentTab == 0 && videoFragment != null) {
                videoFragment.stopPlayback();
            }
        } else {
            super.onBackPressed();
        }
    }
}
