/*
 * Drives a discount list screen. It finds the list view in the root view, registers itself as the
 * list's callback, adds an auto-scrolling banner header and an adapter, then asks the list to
 * refresh. The list gets pages through loadPage, which here returns ten placeholder objects for
 * any start. showItems and clearItems pass those results to the adapter. pauseAd and resumeAd stop
 * and restart the banner scrolling.
 */
package com.calmevio.putianapp.activity.discounts.home;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.praise.DiscountHomeAdapter;
import com.calmevio.putianapp.activity.discounts.utils.AdBannerController;
import com.calmevio.putianapp.activity.discounts.utils.GuideGallery;
import com.calmevio.putianapp.activity.discounts.utils.TotiPotentListView;
import com.calmevio.putianapp.model.AdBO;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper extends BaseListPresenter {
    private View headerView;
    private DiscountHomeAdapter adapter;
    private boolean loaded = false;
    private AdBannerController enBanner;
    private List<Object> dataList;

    public SearchHelper(Context context, View rootView, Handler handler) {
        super(context, rootView, handler);
    }

    @Override
    protected void initData() {
        // Runs from the base constructor after initViews, so dataView is already found; with the
        // hooks in the other order it would still be null here.
        dataList = new ArrayList<>();
        adapter = new DiscountHomeAdapter(context, asyncHelper, new ArrayList<>(), handler);
        dataView.setCommViewListener(this);
        // The inner list view must be fetched before addHeaderGallery, which attaches the banner
        // header to it.
        loadMoreListView = dataView.getLoadMoreListView();
        addHeaderGallery();
        dataView.setListViewDriver(5);
        loadMoreListView.setAdapter(adapter);
        // Called last, once the listener, header and adapter are all in place.
        dataView.refresh();
    }

    @Override
    protected void initViews(View rootView) {
        dataView = (TotiPotentListView) rootView.findViewById(R.id.loaddataview);
    }

    //滑动图片
    private void addHeaderGallery() {
        View pager = LayoutInflater.from(context).inflate(R.layout.discount_home_head_view_layout, null);
        loadMoreListView.addHeaderView(pager);
        headerView = pager.findViewById(R.id.gallery_ll);
        GuideGallery gallery = (GuideGallery) headerView.findViewById(R.id.image_wall_gallery);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
        // The gallery height is fixed at 200 pixels, whatever the screen density.
        params.height = 200;
        gallery.setLayoutParams(params);
        List<AdBO> list = new ArrayList<>();
        // Builds two banner entries that share one image URL.
        for (int i = 0; i < 2; i++) {
            AdBO adBO = new AdBO();
            adBO.url = "http://images.china.cn/attachement/jpg/site1000/20150318/7427ea2109511672fd8320.jpg";
            list.add(adBO);
        }
        enBanner = new AdBannerController(headerView, context, list, null, null);
        enBanner.startAutoScroll();
    }

    @Override
    public List<Object> loadPage(int start) {
        // start is ignored, so every page is the same ten placeholders.
        return createMockData(start);
    }

    @Override
    public void showItems(List<Object> data) {
        // A null page is skipped; a non-null one is appended to the adapter.
        if (data != null)
            adapter.appendItems(data, true);
    }

    @Override
    public void clearItems() {
        adapter.clear();
    }

    public List<Object> createMockData(int start) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add(new Object());
        }
        return list;
    }

    public void pauseAd() {
        // The null check makes these calls do nothing if the banner was never built.
        if (enBanner != null)
            enBanner.stopAutoScroll();
    }

    public void resumeAd() {
        if (enBanner != null)
            enBanner.startAutoScroll();
    }
}
