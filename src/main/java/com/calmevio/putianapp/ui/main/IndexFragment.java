/*
 * Hosts the main feed screen: a four-tab strip kept in step with a pager of four
 * ShowPutianMainFragment pages, under a title bar whose buttons open search, posting choices or
 * close the activity. initViews sizes the title bar and reads the display metrics that each page
 * is built with. It then wires the clicks, builds the tabs before the pager and registers with the
 * event bus, which onDestroy undoes. Tab taps move the pager and page changes move the tab, so the
 * two stay aligned by index. The adapter tracks the visible page as a PageController, and the
 * public host methods forward pause, resume, destroy, hide and back-press calls to it.
 */
package com.calmevio.putianapp.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caltezo.util.event.BaseEvent;
import com.caltezo.util.event.EventBusHelper;
import com.caltezo.entity.TabEntity;
import com.caltezo.http.HttpResult;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SearchActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianMainFragment;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSearchActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSimplePostActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianPostQuestionActivity;
import com.calmevio.putianapp.basenew.BaseRxFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.helper.MainHelper;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.post.DroidShortVideoActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ScrollEnableViewPager;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment extends BaseRxFragment implements View.OnClickListener {
    private MainPagerAdapter pagerAdapter;
    /**
     * Pages in pager order; the adapter reads this list directly, so index i here must be the page
     * for tab i set up in setupTabLayout.
     */
    private List<Fragment> fragments;

    private ScrollEnableViewPager viewPager;
    private CommonTabLayout tabLayout;
    private CardView tabCardView;
    private DisplayMetrics displayMetrics;


    private ShowPutianMainFragment recommendFragment;
    private ShowPutianMainFragment followFragment;
    private ShowPutianMainFragment newsFragment;
    private ShowPutianMainFragment videoFragment;
    private int restoredTab;
    private int currentPage;

    /**
     * Filled by the generated view binding rather than findViewById, so it is null until that
     * binding has run, and adjustTitleBarHeight depends on it.
     */
    @BindView(R.id.titlebar_layout)
    RelativeLayout titlebar_layout;

    @BindView(R.id.titlebar)
    RelativeLayout titlebar;

    private TextView searchText;
    private ImageView rightAddImage;

    private MainHelper mainHelper;

    public static boolean sNeedRefresh = false;
    public static int sLastTab = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    protected void initViews(View view) {
        adjustTitleBarHeight();
        initImmersionBar();
        // Read once here and then handed to each page's constructor in setupViewPager, so this
        // must happen before that call.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        view.findViewById(R.id.showputian_titlebar_image_leftback).setOnClickListener(this);
        view.findViewById(R.id.showputian_titlebar_image_serarch).setOnClickListener(this);

        searchText = (TextView) view.findViewById(R.id.search_tv);
        searchText.setOnClickListener(this);

        rightAddImage = (ImageView) view.findViewById(R.id.showputian_titlebar_image_rightadd);
        rightAddImage.setOnClickListener(this);

        tabCardView = (CardView) view.findViewById(R.id.card_view_tab);

        tabLayout = (CommonTabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ScrollEnableViewPager) view.findViewById(R.id.showputian_main_viewpager_pager);
        // Tabs are set up first because the pager's page listener calls tabLayout.setCurrentTab,
        // which needs the tab data already in place.
        setupTabLayout();
        setupViewPager();
        // Pairs with the unregister in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Runs on the main thread. Only event type 1 is handled: its content, thumbnail path and video
     * path go to the video page. Other types are ignored, and nothing happens if the pages have
     * not been built yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        switch (event.getType()) {
            case 1: {
                if (videoFragment != null) {
                    videoFragment.setPostVideoInfo(event.getContent(), event.getThumbPath(), event.getVideoPath());
                }
                break;
            }
        }
    }

    /**
     * The switch is posted 100 ms later on a Handler tied to the calling thread's looper, so the
     * caller needs a Looper thread. With no pager yet, the call is dropped rather than queued, and
     * position is not range-checked here.
     */
    public void selectPage(final int position) {
        if (null != viewPager) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(position);
                }
            }, 100);
        }
    }

    private void adjustTitleBarHeight() {
        // The bar height is a fixed dimension minus the device status bar height; if the dimension
        // were 73 px and the status bar 25 px, the bar would become 48 px.
        int height = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height) - ImmersionBar.getStatusBarHeight(getActivity());

        // Below API 19 the outer layout also gets the reduced height; from API 19 on, only the
        // inner title bar is resized.
        if (Build.VERSION.SDK_INT < 19) {
            ((LinearLayout.LayoutParams) titlebar_layout.getLayoutParams()).height = height;
        }
        ((RelativeLayout.LayoutParams) titlebar.getLayoutParams()).height = height;
    }

    private void setupTabLayout() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        String[] tabTitles = {"推荐", "关注", "见闻", "视频"};
        // Each title becomes one tab with both icon resources set to 0; tab i must match page i
        // added in setupViewPager.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        // The second constructor argument differs per page and is passed through unchanged;
        // setIndexFragment gives each page a reference back to this host.
        recommendFragment = new ShowPutianMainFragment(displayMetrics, 1);
        recommendFragment.setIndexFragment(this);

        followFragment = new ShowPutianMainFragment(displayMetrics, 6);
        followFragment.setIndexFragment(this);

        newsFragment = new ShowPutianMainFragment(displayMetrics, 2);
        newsFragment.setIndexFragment(this);

        videoFragment = new ShowPutianMainFragment(displayMetrics, 7);
        videoFragment.setIndexFragment(this);

        // The order of adding sets page index: 0 recommend, 1 follow, 2 news, 3 video, matching
        // the four tab titles.
        fragments.add(recommendFragment);
        fragments.add(followFragment);
        fragments.add(newsFragment);
        fragments.add(videoFragment);

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Runs before the listener is added, so onPageSelected does not fire for the first page
        // and currentPage keeps its default 0.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onSuccess(int type, String url, String jsonStr, HttpResult.HttpResultLoadState loadState, String paramsStr) {

    }

    @Override
    public void onFailure(int type, HttpResult.HttpResultStatus status, HttpResult.HttpResultLoadState loadState, String paramsStr) {

    }

    /**
     * getItem returns the instances kept in the shared fragments list instead of creating new
     * pages.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private PageController currentFragment;

        public MainPagerAdapter(FragmentManager fm) {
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

        /**
         * Called repeatedly by ViewPager, so work only happens when the primary page changes. The
         * old page gets onPageHidden, then the new one gets onPageShown. Every page must implement
         * PageController, or the cast throws.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                if (currentFragment != null) {
                    currentFragment.onPageHidden();
                }
                currentFragment = ((PageController) object);
                currentFragment.onPageShown();
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Null until the ViewPager first calls setPrimaryItem; every host method below checks for
         * that before forwarding.
         */
        public PageController getCurrentFragment() {
            return currentFragment;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_tv: {
                // Opens the general search screen with its tab 0 preselected.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("selectTab", 0);
                UiUtils.startIntent(activity, intent);
                break;
            }
            case R.id.showputian_titlebar_image_leftback: {
                // Leaving after a splash click resets both App flags before the activity
                // closes.
                if (App.splashClicked) {
                    App.splashClicked = false;
                    App.splashTargetClosed = true;
                }
                UiUtils.closeActivity(activity);
                break;
            }
            case R.id.showputian_titlebar_image_rightadd: {
                // Only when hosted in MainActivity. Nothing opens here directly; a listener is
                // installed on the activity, and its three callbacks start an image-text post,
                // short video recording or a question post.
                if (null != context && context instanceof MainActivity) {
                    ((MainActivity) context).setPostTypeListener(new MainActivity.PostTypeListener() {
                        @Override
                        public void onImageTextClick() {
                            UiUtils.startFragmentIntentForResult(IndexFragment.this, new Intent(context, ShowPutianSimplePostActivity.class), 101);
                        }

                        @Override
                        public void onVideoClick() {
                            // All four permissions are requested together; the rxpermissions2
                            // request emits one combined Boolean that is true only if every one
                            // was granted.
                            new RxPermissions(activity).request(Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
                                @Override
                                public void onNext(@NonNull Object value) {
                                    onPermissionResult((Boolean) value);
                                }

                                public void onPermissionResult(@NonNull Boolean granted) {
                                    if (granted) {
                                        Intent intent = new Intent(context, DroidShortVideoActivity.class);
                                        UiUtils.startIntent(activity, intent);
                                    } else {
                                        // On denial a message is shown from a string resource
                                        // formatted with a text argument.
                                        UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "拍摄视频相关"));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onQuestionAnswerClick() {
                            // Empties the static shared list of selected photo paths, so the
                            // question screen does not start with images left from earlier
                            // picking.
                            if (null != SelectedPhotos.paths) {
                                SelectedPhotos.paths.clear();
                            }
                            Intent intent = new Intent(context, ZhiPutianPostQuestionActivity.class);
                            // Passes a default gold value of 0 to the question screen.
                            intent.putExtra("defaultGold", 0);
                            startIntentForResult(intent, 939);
                        }
                    });

                }
                break;
            }
            case R.id.showputian_titlebar_image_serarch: {
                Intent intent = new Intent(context, ShowPutianSearchActivity.class);
                intent.putExtra("isSecondHand", viewPager.getCurrentItem() == 4);
                UiUtils.startIntent(activity, intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hiding collapses the title bar and tab card with GONE and also turns off swiping, so only
     * selectPage can still change the page.
     */
    public void setHeaderVisible(boolean isVisible) {
        titlebar_layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tabCardView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        viewPager.setScrollEnable(isVisible);
    }

    /**
     * Like the methods below, this forwards to the page the adapter last made primary and does
     * nothing if the adapter or that page is missing.
     */
    public void pauseCurrentFragment() {
        if (null != pagerAdapter && null != pagerAdapter.getCurrentFragment()) {
            pagerAdapter.getCurrentFragment().onHostPause();
        }
    }

    /**
     * 开始处理当前Fragment
     */
    public void startCurrentFragment() {
        if (null != pagerAdapter && null != pagerAdapter.getCurrentFragment()) {
            pagerAdapter.getCurrentFragment().onHostResume();
        }
    }

    /**
     * 停止处理当前Fragment
     */
    public void stopCurrentFragment() {
        if (null != pagerAdapter && null != pagerAdapter.getCurrentFragment()) {
            // onHostDestroy reaches only the current page; the other pages get no call.
            pagerAdapter.getCurrentFragment().onHostDestroy();
        }
    }

    /**
     * 隐藏当前Fragment
     */
    public void hideCurrentFragment() {
        if (null != pagerAdapter && null != pagerAdapter.getCurrentFragment()) {
            // The adapter's current page is left unchanged, so a later page switch still calls
            // onPageHidden on this page a second time.
            pagerAdapter.getCurrentFragment().onPageHidden();
        }
    }


    /**
     * 是否退出
     */
    public boolean canCurrentFragmentExit() {
        // Exit is allowed when no page is current yet; otherwise it depends on whether the current
        // page lets back go on.
        return !(null != pagerAdapter && null != pagerAdapter.getCurrentFragment()) || pagerAdapter.getCurrentFragment().onHostBackPressed();
    }
}
