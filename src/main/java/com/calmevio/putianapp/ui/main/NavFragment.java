/*
 * Drives a four-tab bottom navigation. Each NavigationButton is paired with a fragment class, and
 * every click goes through onTabClicked. That method reports the tab's index to TabSelectListener,
 * blocks the message tab behind isLoggedIn, then detaches the previous tab's fragment and attaches
 * the new one, creating it on first use in the host container. The host must call init after the
 * views are bound, passing the fragment manager, container id and listeners; init clears leftover
 * fragments and selects the first tab. currentButton is the shared state that records the selected
 * button, and a repeat click on it goes only to OnNavigationListener.
 */
package com.calmevio.putianapp.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.util.DateUtils;
import com.caltezo.widget.TimePickerDialog.TimePickerDialog;
import com.caltezo.widget.TimePickerDialog.data.Type;
import com.caltezo.widget.TimePickerDialog.listener.OnTimeSetListener;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.widget.NavigationButton;

import java.util.List;

public class NavFragment extends BaseFragment {


    /**
     * View
     */
    @BindView(R.id.nav_item_index)
    NavigationButton navItemIndex;
    @BindView(R.id.nav_item_msg)
    NavigationButton navItemMsg;
    @BindView(R.id.nav_item_zhipt)
    NavigationButton navItemZhipt;
    @BindView(R.id.nav_item_me)
    NavigationButton navItemMe;
    /**
     *   Fragment
     */
    private int containerId;
    /**
     * Set by init and used by both removeStaleFragments and switchFragment, so init must run
     * before any tab is clicked.
     */
    private FragmentManager fragmentManager;

    /**
     * Null until the first selection, so getCurrentIndex reports 0 and switchFragment gets no old
     * tab to detach.
     */
    private NavigationButton currentButton;
    /**
     * Told only when the already-selected tab is clicked again, never on a real switch.
     */
    private OnNavigationListener tabChangeListener;
    private TabSelectListener tabCallback; // 页面选择回调

    /**
     * Passed to Fragment.instantiate when a tab's fragment is first created.
     */
    private Context context;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav;
    }

    @Override
    protected void initViews(View rootView) {
        // Each button keeps the class switchFragment later instantiates by name; the 0-3 index
        // used by selectTab and onTabClicked follows the order index, zhipt, msg, me.
        navItemIndex.init(R.drawable.tab_icon_one, R.string.main_tab_name_one, IndexFragment.class);
        navItemZhipt.init(R.drawable.tab_icon_two, R.string.main_tab_name_two, ZhiPTFragment.class);
        navItemMsg.init(R.drawable.tab_icon_three, R.string.main_tab_name_three, MsgFragment.class);
        navItemMe.init(R.drawable.tab_icon_four, R.string.main_tab_name_four, MeFragment.class);

    }

    @OnClick({R.id.nav_item_index, R.id.nav_item_msg, R.id.nav_item_zhipt, R.id.nav_item_me})
    public void onClickView(View view) {
        // Only NavigationButton views are forwarded, so onTabClicked never gets another view type.
        if (view instanceof NavigationButton) {
            onTabClicked((NavigationButton) view);
        }
    }

    /**
     * The fields are stored before removeStaleFragments and the first selection because both use
     * fragmentManager, and creating the first fragment also reads context and containerId.
     */
    public void init(Context context, FragmentManager fragmentManager, int containerId, OnNavigationListener listener, TabSelectListener callback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.tabChangeListener = listener;
        this.tabCallback = callback;
        removeStaleFragments();

        // 设置默认选中第一个
        onTabClicked(navItemIndex);
    }


    /**
     * 选中指定的Tab
     *
     * @param index Tab索引（0-3）
     */
    public void selectTab(int index) {
        // An index outside 0-3 matches no case and does nothing; the null checks cover a call
        // after the views have been unbound.
        switch (index) {
            case 0:
                if (navItemIndex != null) onTabClicked(navItemIndex);
                break;
            case 1:
                if (navItemZhipt != null) onTabClicked(navItemZhipt);
                break;
            case 2: // 消息
                // 权限检查
                if (isLoggedIn()) {
                    if (navItemMsg != null) onTabClicked(navItemMsg);
                } else {
                    // 未登录时触发回调（提示登录页）
                    if (tabCallback != null) {
                        // Unlike a click, which reports onTabSelected(2) before asking for login,
                        // this path reports only onLoginRequired and leaves the current tab
                        // unchanged.
                        tabCallback.onLoginRequired(2);
                    }
                }
                break;
            case 3: // 我的
                if (navItemMe != null) onTabClicked(navItemMe);
                break;
        }
    }

    /**
     * Ignored once the views are unbound.
     */
    public void setMsgCount(int count) {
        if (navItemMsg != null) {
            navItemMsg.setMsgCount(count);
        }
    }

    public int getMsgCount() {
        return navItemMsg == null ? 0 : navItemMsg.getMsgCount();
    }

    /**
     * Index of the selected tab in the 0-3 map of selectTab; 0 before any tab is selected.
     */
    public int getCurrentIndex() {
        // Example: with navItemMe selected, the first two checks fail and the ternary yields 3;
        // any selected button that is not one of the first three also maps to 3.
        if (currentButton == null || currentButton == navItemIndex) return 0;
        if (currentButton == navItemZhipt) return 1;
        return currentButton == navItemMsg ? 2 : 3;
    }

    /**
     * 移除除本导航 Fragment 以外的所有 Fragment
     */
    private void removeStaleFragments() {
        // Removes, in one transaction, every fragment the manager already holds except this
        // navigation fragment, so each tab's fragment is created anew on its first selection.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (ft == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean commit = false;
        for (Fragment fragment : fragments) {
            if (fragment == this) {
                continue;
            }
            if (fragment != null) {
                ft.remove(fragment);
                commit = true;
            }
        }
        if (commit) {
            // commitNow applies the removal at once, before init's first switchFragment queues its
            // add with an ordinary commit.
            ft.commitNow();
        }

    }

    /**
     * The index is reported before the login gate, so a blocked click on the message tab gives the
     * listener onTabSelected(2) followed by onLoginRequired(2).
     */
    private void onTabClicked(NavigationButton tab) {
        // 1. 通知外部选中的Tab索引
        if (tabCallback != null) {
            if (tab == navItemIndex) {
                tabCallback.onTabSelected(0);
            } else if (tab == navItemZhipt) {
                tabCallback.onTabSelected(1);
            } else if (tab == navItemMsg) {
                tabCallback.onTabSelected(2);
            } else if (tab == navItemMe) {
                tabCallback.onTabSelected(3);
            }
        }
        // ==============================================
        // 检查是否是消息Tab且未登录
        if (tab == navItemMsg && !isLoggedIn() && tabCallback != null) {
            // 未登录，触发登录回调
            tabCallback.onLoginRequired(2);

            // Returns before any selection state changes, so the previous tab stays highlighted
            // and attached; the gate applies only when tabCallback is set.
            return; // 不切换Tab
        }
        // ==============================================
        // 2. 切换逻辑
        NavigationButton oldTab = null;
        if (this.currentButton != null) {
            oldTab = this.currentButton;
            // A repeat click on the selected tab notifies OnNavigationListener and runs no
            // fragment transaction.
            if (oldTab == tab) {
                notifyTabChanged(oldTab);
                return;
            }
            oldTab.setSelected(false);
        }

        tab.setSelected(true);
        switchFragment(oldTab, tab);
        // Recorded last; from here getCurrentIndex and the next click treat this tab as selected.
        this.currentButton = tab;
    }

    /**
     * 通过对FragmentTransaction提交的命令进行优化，如add()，replace()，remove()等方法，
     * 尽可能多地在其间加入其它方法以达到效果，最好做到只有一个 commit() 方法被调用。
     */
    private void switchFragment(NavigationButton oldTab, NavigationButton newTab) {
        // Detaching rather than removing keeps the old fragment in the manager and cached on its
        // button, so a later reselect takes the attach branch instead of creating a new instance.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (oldTab != null) {
            Fragment oldFragment = oldTab.getFragment();
            if (oldFragment != null) {
                ft.detach(oldFragment);
            }
        }
        if (newTab != null) {
            Fragment newFragment = newTab.getFragment();
            if (newFragment == null) {
                // On a tab's first selection, the fragment is built from the class given in
                // initViews, added under the button's tag, and cached on the button for reuse.
                newFragment = Fragment.instantiate(context,
                        newTab.getClx().getName(), null);
                ft.add(containerId, newFragment, newTab.getTag());
                newTab.setFragment(newFragment);
            } else {
                ft.attach(newFragment);
            }
        }
        // commit is asynchronous, so the new fragment's view may not exist yet when onTabClicked
        // returns.
        ft.commit();
    }

    private void notifyTabChanged(NavigationButton newTab) {
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(newTab);
        }
    }



    /**
     * 获取首页Fragment
     */
    public IndexFragment getHomeFragment() {
        // Null until the tab has been selected once, because fragments are created lazily in
        // switchFragment; the three getters below behave the same way.
        return navItemIndex == null ? null : (IndexFragment) navItemIndex.getFragment();
    }

    /**
     * 获取ZhiPTFragment
     */
    public ZhiPTFragment getZhiPTFragment() {
        return navItemZhipt == null ? null : (ZhiPTFragment) navItemZhipt.getFragment();
    }

    /**
     * 获取消息Fragment
     */
    public MsgFragment getMsgFragment() {
        return navItemMsg == null ? null : (MsgFragment) navItemMsg.getFragment();
    }

    /**
     * 获取我的Fragment
     */
    public MeFragment getMeFragment() {
        return navItemMe == null ? null : (MeFragment) navItemMe.getFragment();
    }


    /**
     * Receives only repeat clicks on the already-selected tab, through notifyTabChanged.
     */
    public interface OnNavigationListener {
        void onTabChanged(NavigationButton newTab);
    }

    private void showTimePicker() {

        // Builds a year-month picker bounded by the parsed 1970-01-01 date and the current moment,
        // starting at today's date; it is shown through the activity's fragment manager, so
        // getActivity() must be non-null.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder()
                .setCallback(new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog dialog, long millseconds) {

                    }
                })
                .setCancelText("取消")
                .setSureText("确定")
                .setTitleText("选择时间")
                .setYearLabel("年")
                .setMonthLabel("月")
                .setDayLabel("日")
                .setCyclic(false)//循环
                .setMinTime(DateUtils.parseToMillis("1970-01-01", "yyyy-MM-dd"))
                .setMaxTime(System.currentTimeMillis())
                .setCurrentTime(DateUtils.parseToMillis(DateUtils.formatDate(System.currentTimeMillis()), "yyyy-MM-dd"))
                .setToolbarColor(getResources().getColor(R.color.colorAccent))
                .setType(Type.YEAR_MONTH)
                .setSureColor(Color.parseColor("#999999"))
                .setTitleColor(Color.parseColor("#999999"))
                .setPickerColor(15);
        builder.build().show(getActivity().getSupportFragmentManager(), "all");
    }

    /**
     * Host callbacks keyed by the same 0-3 tab index that selectTab and onTabClicked use.
     */
    public interface TabSelectListener {
        /**
         * Tab被选中时回调
         *
         * @param index 选中的tab索引
         */
        void onTabSelected(int index);

        /**
         * 需要登录时回调
         *
         * @param index 需要登录的tab索引
         */
        void onLoginRequired(int index);

        /**
         * 检查是否可以选择指定tab
         *
         * @param index tab索引
         * @return true表示可以选择，false表示不可选择
         */
        boolean canSelectTab(int index);
    }
}
