/*
 * ListView that loads more rows on demand, with a status footer and an empty header container for
 * a slider. It listens to its own scrolling, forwards each event to an optional outside listener,
 * and calls startLoading when the end of the list comes near or the footer is tapped. The loading
 * flag lets only one request through until the caller answers with stopLoading. setLoadEnable and
 * setLoadEnableWithMessage decide whether the footer invites further loads.
 */
package com.caltezo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * WkListView.java - 带加载更多的ListView
 */
public class WkListView extends ListView implements
        AbsListView.OnScrollListener {
    
    private float downY;
    private Context context;

    /**
     * Added as the first footer on the first setAdapter call.
     */
    private WkListViewFooter footer;

    /**
     * True from startLoading until stopLoading or an enabling call; while it is true, further load
     * requests are ignored.
     */
    private boolean loading;
    /**
     * Gates only the scroll-triggered load; footer taps start a load only while the enabling calls
     * have set a click listener.
     */
    private boolean loadEnabled;

    private OnLoadMoreListener loadListener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Empty header row added in init; callers fill it through getSlideContainer.
     */
    private LinearLayout slideContainer;


    public WkListView(Context context) {
        this(context, null);
    }

    public WkListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WkListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WkListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // 初始化脚标
        footer = new WkListViewFooter(context);
        
        // slide容器作为header添加
        slideContainer = new LinearLayout(context);
        // A ListView call that replaced this scroll listener would also stop automatic loading, so
        // outside code should use setWkOnScrollListener.
        this.addHeaderView(slideContainer);

        // 默认开启加载更多
        setLoadEnable(true);
        
        // 监听ListView的滚动
        setOnScrollListener(this);
    }

    private boolean footerAdded = false;

    private boolean footerPending = false;

    private int footerLayoutId;

    /**
     * Stores a layout to be inflated and added as a footer on the next setAdapter call; when
     * pending is false nothing is added.
     */
    public void setExtraFooter(boolean pending, int layoutId) {
        footerPending = pending;
        footerLayoutId = layoutId;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The load footer is added only once, before the adapter reaches ListView, so later
        // setAdapter calls do not add it again. A pending extra footer is inflated, added and then
        // cleared, so each request adds it once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        if (footerPending) {
            footerPending = false;
            View v = LayoutInflater.from(context).inflate(footerLayoutId, null);
            addFooterView(v);
        }
        super.setAdapter(adapter);
    }

    /**
     * Disabling collapses the footer to zero height and removes its click listener. Enabling
     * clears the loading flag, expands the footer, shows click-to-load and makes a tap start a
     * load.
     */
    public void setLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (!loadEnabled) {
            footer.collapse();
            footer.setOnClickListener(null);
        } else {
            loading = false;
            footer.expand();
            footer.setState(WkListViewFooter.STATE_CLICK_TO_LOAD);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoading();
                }
            });
        }
    }

    /**
     * Works like setLoadEnable, except that disabling keeps the footer visible and shows the given
     * text in the no-more state.
     */
    public void setLoadEnableWithMessage(boolean enable, String message){
        loadEnabled = enable;
        if(!loadEnabled){
            footer.expand();
            footer.setNoMoreMsg(message);
            footer.setState(WkListViewFooter.STATE_NO_MORE);
            footer.setOnClickListener(null);
        }else{
            loading = false;
            footer.expand();
            footer.setState(WkListViewFooter.STATE_CLICK_TO_LOAD);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoading();
                }
            });
        }
    }
    public LinearLayout getSlideContainer() {
        return slideContainer;
    }

    /**
     * Shows any footer state and removes the click listener; loadEnabled is left unchanged, so
     * scrolling can still start a load.
     */
    public void setFooterViewText(int state){
        footer.expand();
        footer.setState(state);
        footer.setOnClickListener(null);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnWkListViewListener(OnLoadMoreListener listener) {
        loadListener = listener;
    }

    public void setWkOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void startLoading() {
        // The listener is called at most once until stopLoading; without a listener the footer
        // still shows the loading state.
        if (!loading) {
            loading = true;
            footer.setState(WkListViewFooter.STATE_LOADING);
            if (loadListener != null) {
                loadListener.onLoadMore();
            }
        }
    }

    /**
     * Callers must call this once their data arrives, otherwise no further loads start.
     */
    public void stopLoading() {
        if (loading) {
            loading = false;
            footer.setState(WkListViewFooter.STATE_CLICK_TO_LOAD);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // 滚动到接近底部时自动加载
        int lastVisibleItemPosition = firstVisibleItem + visibleItemCount + 1;
        if(lastVisibleItemPosition <= totalItemCount && lastVisibleItemPosition >= totalItemCount - 2){
            if (loadEnabled) {
                startLoading();
            }
        }
    }

}
